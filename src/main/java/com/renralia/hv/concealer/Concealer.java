package com.renralia.hv.concealer;

import com.renralia.hv.HvException;
import com.renralia.hv.fpdata.FPData;

/**
 *  This abstract class defines the methods required by an implementation of a
 *  FPE algorithm.  The Format Preserving Encryption interface classes call into
 *  Concealers to encode and decode data.
**/

public abstract class Concealer
{
    /**
     *   Constant for setConfig()
     *   Allows the application to tell the concealer that short inputs
     *   are expected.  This enables support for inputs that are not long
     *   enough to work with FF1 but that have enough bits to work with Shuffle
     */
    public static final int CONFIG_ALLOW_SHORT_INPUTS = 1;
    /**
     *  Set the key to be used for subsequent calls to encrypt and decrypt 
     *
     *  @param key the key to be used
     *
     *  @throws HvException if the key cannot be used by the concealer
     */
    public abstract void setKey(byte[] key) throws HvException;

    /**
     *  Set the configuration to be used for subsequent calls to encrypt and decrypt 
     *
     *  @param config the configuration to be used
     *
     *  @throws HvException if the configuration value is not supported by the concealer
     */
    public abstract void setConfig(int config) throws HvException;

    /**
     *  Conceals data using the algorithm implemented in the concealer
     *
     *  @param internalTweak   data used to modify the algorithm
     *  @param externalTweak   additional data used to modify the algorithm. This
     *                             may be null for simple operation.
     *  @param toConceal       original data to conceal
     *
     *  @return the concealed data.
     *  
     *  @throws HvException if the concealer is fed incorrect data or there is a 
     *  problem running the algorithm.
     */
    public abstract FPData conceal(byte[] internalTweak, byte[] externalTweak, FPData toConceal) throws HvException;

    /**
     *  Reveals the concealed data using the algorithm implemented in the concealer
     *
     * @param internalTweak  data used to modify the algorithm
     * @param externalTweak  additional data used to modify the algorithm. This 
     *                          may be null for simple operation.
     * @param toReveal       the concealed data to reveal
     * 
     * @return Revealed data
     *
     * @throws HvException if the concealer is fed incorrect data or there is a problem 
     * running the algorithm.
     */
    public abstract FPData reveal(byte[] internalTweak, byte[] externalTweak, FPData toReveal) throws HvException;
}
