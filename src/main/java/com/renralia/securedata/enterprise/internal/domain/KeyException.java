/*
 * A key failure that can carry an error code and a cause. Because the class and its constructors
 * are package-private, only code in this package can create it.
 */
package com.renralia.securedata.enterprise.internal.domain;

import com.renralia.securedata.enterprise.internal.util.VeInternalException;

final class KeyException extends VeInternalException {

    KeyException(String message, int code) {
        super(message, code);
    }

    KeyException(String message, Throwable cause) {
        super(message, cause);
    }

    KeyException(String message, int code, Throwable cause) {
        super(message, code, cause);
    }
}
