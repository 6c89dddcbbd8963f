package com.renralia.securedata.enterprise.internal.policy;

import com.renralia.securedata.enterprise.internal.util.VeInternalException;

/**
 ** This Exception is thrown for policy expiration related exceptions
 *
 */
public final class PolicyExpiredException extends VeInternalException
{

    /**
     * Thrown by Policy.check when the policy is hard expired. Catching VeInternalException also
     * catches it.
     */
    public PolicyExpiredException( String message )
    {
        super( message );
    }

    /**
     ** Creates a new instance of <code>PolicyExpiredException</code> with the specific message
     ** and cause
     **
     ** @param message  the message
     ** @param cause cause of the error
     */
    public PolicyExpiredException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
