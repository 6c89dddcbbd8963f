package com.renralia.hv.concealer;

import com.renralia.hv.HvException;
import com.renralia.hv.core.KDF;
import com.renralia.hv.fpdata.FPData;

import java.math.BigInteger;
import java.security.GeneralSecurityException;

/** 
 * FPH - Format Preserving Hashing 
**/

public class FPHConcealer extends Concealer
{
    /**
     *  FPH doesn't reveal at all, so it will always return HvException
     * 
     *  @throws HvException 500100 is thrown when attempting to use FPHConcealer
     *  to reveal data
     *  
    **/
    @Override
    public FPData reveal(byte[] it, byte[] et, FPData toReveal) throws HvException
    {
        // Hashing is one-way, so this throws whatever the arguments are.
        throw new HvException( HvException.COMMON_ERR_NOT_SUPPORTED, "Cannot use FPH to reveal data"); 
     } 
    
    /**
     *  {@inheritDoc}
     *  
     *  Stores a copy of the key.
     *  
    **/
    @Override
    public void setKey(byte[] nkey) throws HvException
    {
        // The key is cloned so that later changes to the caller's array cannot change the hashing
        // key.
        theKey = nkey.clone();
    }

    /**
     *  {@inheritDoc}
     *  
     *  Exceptions:
     * 
     *  @throws HvException if an unsupported config value is passed
     *  
     **/
    @Override
    public void setConfig(int config) throws HvException {
        // The short-input flag is accepted but changes nothing, because conceal applies no length
        // limit.
        switch (config) {
            case CONFIG_ALLOW_SHORT_INPUTS:
                break;
            default:
                throw new HvException( HvException.COMMON_ERR_NOT_SUPPORTED, "FPH does not support the requested config parameter " + config );
        }
    }

    byte[] theKey;

    /**
     *  {@inheritDoc}
     * 
    **/
    @Override
    public FPData conceal(byte[] it,byte[] et, FPData toConceal) throws HvException{
        byte[] tweak = MultiTweak.combineExternalInternal(et, it);
        BigInteger dom = toConceal.getDomain();
        BigInteger val = toConceal.getValue();
        // add an extra four bytes to mitigate bias
        int bytes = (dom.subtract(BigInteger.ONE).bitLength() + 7)/8;
        // Example: for a domain of 10000, dom-1 = 9999 has 14 bits, so bytes = 2 and 6 bytes are
        // derived. The extra 32 bits keep the bias of the final mod small.
        int output_bytes = bytes + 4;

        // Convert val to an encoding of the right size
        byte[] val_binary = val.toByteArray();
        // Assumes 0 <= val < dom. toByteArray adds a sign byte when the top bit is set. For a
        // domain of 65536, the value 40000 (0x9C40) encodes as 00 9C 40 and is trimmed to 9C 40.
        if (val_binary.length > bytes) {
            // Drop excess bytes.  There will be only one, and it will be zero
            byte[] trimmed = new byte[bytes];
            System.arraycopy(val_binary, val_binary.length - bytes, trimmed, 0, bytes);
            val_binary = trimmed;
        } else if (val_binary.length < bytes) {
            // Pad the number with extra zeros to make the correct size
            int nzeroes = bytes - val_binary.length;
            byte[] padded = new byte[bytes];
            // Copying to offset nzeroes keeps the value big-endian, so 5 in 2 bytes becomes 00 05.
            System.arraycopy(val_binary, 0, padded, nzeroes, val_binary.length);
            val_binary = padded;
        }

        try {
            // Equal key, value and tweak always give equal output, so equal inputs under one tweak
            // hash to the same result.
            byte[] r = KDF.CTR_HMAC_SHA256(theKey, val_binary, tweak, output_bytes);
            // Reading the bytes as unsigned keeps the number non-negative, so the mod result lies
            // in [0, dom).
            BigInteger result_num = new BigInteger(1, r).mod(dom);
            return toConceal.newValue(result_num);
        } catch (GeneralSecurityException e) {
            throw new HvException( HvException.COMMON_ERR_LOGIC, "Unexpected Security Exception: "
                    + e.toString());
        }
    }   
}
