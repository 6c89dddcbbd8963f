package com.renralia.hv;

/**
 * Interface to allow embedded (or "hidden") data to be added to protected strings.
 */

public interface HvEmbedded { 
    /**
     * Set what you want to embed before protecting data.
     * 
     * @param payload you want to embed, if any.
     * @throws HvException 
     */
    public void setEmbeddedPayload(final long payload) throws HvException; /* itar public */
    
    /**
     * Legacy function for backwards compatibility. Use the char[] version in new code. 
     * @param protectedString  The protected string.
     * @return The extracted payload.
     * @throws HvException 
     */
    
    @Deprecated
    public long getEmbeddedPayload(String protectedString) throws HvException; /* itar-nowrap public */
    
    /**
     * Accesses the embedded payload value, if any, in a protected string.
     * Corrupted input may be detected and raise an exception, or may yield an incorrect value.
     * 
     * @param cipherText 	The protected string, exactly as returned by protectString().
     * @return				The embedded payload.
     * @throws HvException	If the string is badly formed.
     */
    /* itar nowrap */ public long getEmbeddedPayload(/* itar-nowrap */ char[] cipherText) throws HvException; /* itar public */
    
}
