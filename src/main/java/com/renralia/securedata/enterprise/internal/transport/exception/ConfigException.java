package com.renralia.securedata.enterprise.internal.transport.exception;

import com.renralia.securedata.enterprise.internal.util.VeInternalException;

/**
 * Exception thrown when there is a problem downloading or
 * processing the client configuration.
 */
public class ConfigException extends VeInternalException {

    private static final long serialVersionUID = 6363628462147073923L;

    /**
     * This is the only constructor, so every instance carries the underlying failure as its cause.
     */
    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
