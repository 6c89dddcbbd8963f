package com.renralia.securedata.enterprise.internal.util;

/**
 * Marks a feature that is not implemented at this time.
 */
public class NotImplementedException extends UnsupportedOperationException {

	private static final long serialVersionUID = 1L;

	public NotImplementedException(String message) {
		super(message);
	}
}
