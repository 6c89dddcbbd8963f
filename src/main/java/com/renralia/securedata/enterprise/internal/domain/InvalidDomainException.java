/*
 * Signals that a domain check failed, such as a refreshed policy that names a different domain
 * from the one in use.
 */
package com.renralia.securedata.enterprise.internal.domain;

import com.renralia.securedata.enterprise.internal.util.VeInternalException;

public final class InvalidDomainException extends VeInternalException {
    private static final long serialVersionUID = -143777977144539589L;

    public InvalidDomainException(String message) {
        super(message);
    }
}
