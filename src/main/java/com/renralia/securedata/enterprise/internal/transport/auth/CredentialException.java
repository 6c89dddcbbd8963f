package com.renralia.securedata.enterprise.internal.transport.auth;

import com.renralia.securedata.enterprise.internal.util.VeInternalException;

/**
 * Exception for a credential that cannot be used.
 */
public class CredentialException extends VeInternalException {

	private static final long serialVersionUID = 1L;

	public CredentialException(String message) {
		super(message);
	}
}
