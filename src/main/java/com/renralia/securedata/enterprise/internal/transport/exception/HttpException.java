/*
 * Reports a failed HTTP exchange as a VeInternalException, passing an optional cause and error
 * code on to the base class.
 */
package com.renralia.securedata.enterprise.internal.transport.exception;

import com.renralia.securedata.enterprise.internal.util.VeInternalException;

/**
 * Exception for a failed HTTP exchange.
 */
public class HttpException extends VeInternalException {

    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error code goes to the base class unchanged.
     */
    public HttpException(String message, int errorCode, Throwable cause) {
        super(message, errorCode, cause);
    }
}
