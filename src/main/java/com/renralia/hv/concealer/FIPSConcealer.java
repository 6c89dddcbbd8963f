package com.renralia.hv.concealer;

import com.renralia.hv.HvException;
import com.renralia.hv.core.FFX;
import com.renralia.hv.fpdata.FPData;

import java.security.GeneralSecurityException;

/**
 *  FIPS implementation of a Concealer.
 * 
 *  This raw FIPS concealer calls directly into FFX to perform its
 *  encryption and decryption operations.  Short inputs are not supported.
 * 
 *  Multi-tweak has been implemented in a common place for all
 *  concealers to use.  However, it will only build a combined
 *  external and internal tweak.
 * 
 *  {@link FFX}
**/

public class FIPSConcealer extends Concealer
{
    /**
     *  {@inheritDoc}
     *  @throws HvException if the data to be concealed is under the 
     *  FFX domain size limit.
    **/
    @Override
    public FPData conceal(byte[] it, byte[] et, FPData toConceal) throws HvException {
        // The tweak is built before the length check. A null external and internal tweak together
        // give an empty array, not an exception.
        byte[] tweak = MultiTweak.combineExternalInternal(et, it);
        // Inputs under the FFX limit are always rejected here. Unlike FPE2 there is no Shuffle
        // fallback, and setConfig cannot enable one.
        if (toConceal.isUnderFFXLimit())
            throw new HvException( HvException.COMMON_ERR_INPUT_TOO_SHORT, "Input is too short for FIPS.");

        return ffx.encrypt(toConceal, tweak);
    }

    /**
     *  {@inheritDoc}
     *  @throws HvException if the data to be revealed is under the 
     *  FFX domain size limit.
    **/
    @Override
    public FPData reveal(byte[] it, byte[] et, FPData toReveal) throws HvException{
        byte[] tweak = MultiTweak.combineExternalInternal(et, it);
        if (toReveal.isUnderFFXLimit())
            throw new HvException( HvException.COMMON_ERR_INPUT_TOO_SHORT, "Input is too short for FIPS.");

        return ffx.decrypt(toReveal, tweak);
    }

    /**
     * One FFX instance serves every call, and setKey re-initialises it in place. It exists from
     * construction, but it must still be keyed before use.
     */
    private FFX ffx = new FFX();

    /**
     *  {@inheritDoc}
     *  @throws HvException if the resulting internal AES key is invalid
     *  for the Java crypto framework. 
    **/
    @Override
    public void setKey(byte[] nkey) throws HvException {
        try {
            // The caller's key goes to FFX as given, with no derivation step.
            ffx.init(nkey);

        } catch (GeneralSecurityException e) {
            throw new HvException( HvException.COMMON_ERR_LOGIC, "Unexpected Security Exception: "
                    + e.toString());
        }
    }

    /**
     *  {@inheritDoc}
     *  
     *  Exceptions:
     * 
     *  @throws HvException if an unrecognized config value is input
     *  @throws HvException if the CONFIG_ALLOW_SHORT_INPUTS value is passed
     *  
     **/
    @Override
    public void setConfig(int config) throws HvException {
        // Every config value throws, so this concealer keeps no configuration state. The
        // short-input case only gets a clearer message.
        switch (config) {
            case CONFIG_ALLOW_SHORT_INPUTS:
                throw new HvException( HvException.COMMON_ERR_NOT_SUPPORTED, "FIPS does not support short inputs.");
            default:
                throw new HvException( HvException.COMMON_ERR_NOT_SUPPORTED, "FIPS does not support the requested config parameter " + config );
        }
    }
}
