package com.renralia.securedata.enterprise.internal.key;

import com.renralia.securedata.enterprise.internal.util.VeInternalException;

/**
 * This class represents all key validation errors. These are exceptions thrown
 * while creating the VoltageKey Object.
 */
public final class KeyValidationException extends VeInternalException {

    private static final long serialVersionUID = 1786037899395609203L;

    /**
     * VoltageKey raises this with code 692 when the key length differs from the identity's key
     * size.
     */
    KeyValidationException(final String message, final int errorCode) {
        super(message, errorCode);
    }

}
