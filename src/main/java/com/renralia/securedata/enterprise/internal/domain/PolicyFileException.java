/*
 * Wraps a failure to read a policy file. Only code in this package can create it.
 */
package com.renralia.securedata.enterprise.internal.domain;

import com.renralia.securedata.enterprise.internal.util.VeInternalException;

public final class PolicyFileException extends VeInternalException {
    PolicyFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
