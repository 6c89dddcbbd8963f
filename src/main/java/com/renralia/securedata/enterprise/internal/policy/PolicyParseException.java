/*
 * Signals policy XML that cannot be read; Formats throws it for malformed XML, unknown key groups
 * and invalid attribute values, usually wrapping the cause.
 */
package com.renralia.securedata.enterprise.internal.policy;

import com.renralia.securedata.enterprise.internal.util.VeInternalException;

/**
 * Exception for a policy that cannot be parsed.
 */
public class PolicyParseException extends VeInternalException
{
    private static final long serialVersionUID = 1L;

    public PolicyParseException( String message ) {
        super( message );
    }

    public PolicyParseException( String message, Throwable cause ) {
        super( message, cause );
    }
}
