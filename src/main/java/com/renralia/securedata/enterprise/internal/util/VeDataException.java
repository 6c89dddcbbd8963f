package com.renralia.securedata.enterprise.internal.util;

/**
 * Exception caused by the data passed in by the user.
 */
public class VeDataException extends VeInternalException {

	private static final long serialVersionUID = 1L;

	public VeDataException(String message, int errorCode) {
		super(message, errorCode);
		isDataError = true;
	}
}
