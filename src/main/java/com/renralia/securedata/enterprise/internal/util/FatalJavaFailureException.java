package com.renralia.securedata.enterprise.internal.util;

/**
 * Exception for a failure of the Java runtime, such as a missing digest algorithm.
 */
public class FatalJavaFailureException extends VeInternalException {

	private static final long serialVersionUID = 1L;

	public FatalJavaFailureException(String message, Throwable cause) {
		super(message, cause);
	}
}
