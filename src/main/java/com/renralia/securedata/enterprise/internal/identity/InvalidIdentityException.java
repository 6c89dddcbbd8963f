package com.renralia.securedata.enterprise.internal.identity;

import com.renralia.securedata.enterprise.internal.util.VeInternalException;

/**
 * This class represents all identity validation errors. In most cases, this is
 * thrown when an unsupported or invalid parameter is used for either an
 * Application Identity or Policy Identity.
 */
public final class InvalidIdentityException extends VeInternalException {
    private static final long serialVersionUID = 6434068506084373772L;

    /**
     * Constructors are package-private, so only classes in the identity package can raise this
     * exception.
     */
    InvalidIdentityException(final String message) {
        super(message);
    }

    InvalidIdentityException(final String message, final int errorCode) {
        super(message, errorCode);
    }

    InvalidIdentityException(final String message, final int errorCode, final Throwable cause) {
        super(message, errorCode, cause);
    }

}
