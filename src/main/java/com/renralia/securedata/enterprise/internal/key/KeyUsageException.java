package com.renralia.securedata.enterprise.internal.key;

import com.renralia.securedata.enterprise.internal.util.VeInternalException;

/**
 * This class represents exceptions thrown as a result of invalid use of a
 * Voltage Key object. These are usually thrown when bytes from a VoltageKey
 * Object is requested when it is Destroyed.
 */
final class KeyUsageException extends VeInternalException {

    /**
     * VoltageKey raises this when a destroyed key is used, and with code 691 for a key of the
     * wrong algorithm type.
     */
    public KeyUsageException(final String message) {
        super(message);
    }

    public KeyUsageException(final String message, final int errorCode) {
        super(message, errorCode);
    }
}
