package com.renralia.securedata.enterprise.internal.transport.exception;

import com.renralia.securedata.enterprise.internal.util.VeInternalException;

/**
 * Exception for a key that could not be fetched from the KeyServer.
 */
public class KeyFetchException extends VeInternalException {

    private static final long serialVersionUID = 1L;

    public KeyFetchException(String message) {
        super(message);
    }

    public KeyFetchException(String message, Throwable cause) {
        super(message, cause);
    }
}
