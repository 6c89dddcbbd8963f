package com.renralia.securedata.enterprise.internal.util;

/**
 * Exception for an invalid argument; carries ERROR_INVALID_ARG.
 */
public class VeArgumentException extends VeInternalException {

	private static final long serialVersionUID = 1L;

	public VeArgumentException(String message) {
		super(message, ERROR_INVALID_ARG);
	}
}
