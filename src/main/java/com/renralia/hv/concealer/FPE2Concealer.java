package com.renralia.hv.concealer;

import com.renralia.hv.HvException;
import com.renralia.hv.core.EMEStar;
import com.renralia.hv.core.FFX;
import com.renralia.hv.core.KDF;
import com.renralia.hv.core.Shuffle;
import com.renralia.hv.fpdata.FPData;

import java.security.GeneralSecurityException;

/** 
 * The FPE2Concealer uses FF1 for inputs that fit in 128 bits, EME* for
 * longer inputs and, when enabled, Shuffle for inputs under the FFX limit.
 * 
 * Null tweaks are acceptable inputs for FPE2.
**/

public class FPE2Concealer extends Concealer
{
    /**
     *  {@inheritDoc}
     *  @throws HvException if the data to be concealed is under the FFX domain
     *  size limit and short inputs are not enabled via setConfig()
    **/
    @Override
    public FPData conceal( byte[] it, byte[] et, FPData toConceal) throws HvException
    {
        // Conceal and reveal must combine the tweaks identically, external first, or a revealed
        // value will not match the original.
        byte[] tweak = MultiTweak.combineExternalInternal(et, it);

        // Reveal must pick the same algorithm for the same domain, so both methods test the FFX
        // limit first and the 128-bit fit second. A short input never reaches FF1 or EME*.
        if (toConceal.isUnderFFXLimit()) {
            if (allowShort) {
                return shuffle.encrypt(toConceal, tweak);
            } else {
                throw new HvException( HvException.COMMON_ERR_INPUT_TOO_SHORT, "Input is too short for FFX and short inputs are not enabled.");
            }
        } else {
            if (toConceal.fits128Bits()) {
                return ffx.encrypt(toConceal, tweak);    
            } else {
                return emes.encrypt(toConceal, tweak);
            }
        }

    }

    /**
     *  {@inheritDoc}
     * @throws HvException if the data to be revealed is under the FFX domain
     *  size limit and short inputs are not enabled via setConfig()
    **/
    @Override
    public FPData reveal(byte[] it, byte[] et, FPData toReveal) throws HvException
    {
        byte[] tweak = MultiTweak.combineExternalInternal(et, it);

        if (toReveal.isUnderFFXLimit()) {
            if (allowShort) {
                return shuffle.decrypt(toReveal, tweak);
            } else {
                throw new HvException( HvException.COMMON_ERR_INPUT_TOO_SHORT, "Input is too short for FFX and short inputs are not enabled.");
            }
        } else {        
            if (toReveal.fits128Bits()) {
                return ffx.decrypt(toReveal, tweak);    
            } else {
                return emes.decrypt(toReveal, tweak);
            }
        }
    }
    /**
     * This stays false until setConfig(CONFIG_ALLOW_SHORT_INPUTS) is called. Nothing here sets it
     * back to false.
     */
    private boolean allowShort = false;
    
    /**
     * These fields stay null until setKey runs, so setKey must come before any conceal or reveal.
     */
    private FFX ffx;
    private EMEStar emes;  
    private Shuffle shuffle;
    
    /**
     * These arrays are used only as KDF labels. Each algorithm has its own label, so FF1, Shuffle
     * and EME* get different sub-keys from the same user key.
     */
    private static final byte[] aes_emes_oid_value = {
        (byte) 0x60, (byte) 0x86, (byte) 0x48, (byte) 0x01, (byte) 0x86, (byte) 0xFD,
        (byte) 0x1E, (byte) 0x04, (byte) 0x01, (byte) 0x04
    };
    private static final byte[] ffx_ff1_oid_value = {
        (byte) 0x60, (byte) 0x86, (byte) 0x48, (byte) 0x01, (byte) 0x86, (byte) 0xFD,
        (byte) 0x1E, (byte) 0x04, (byte) 0x01, (byte) 0x07
    };
    private static final byte[] shuffle_oid_value = {
        (byte) 0x60, (byte) 0x86, (byte) 0x48, (byte) 0x01, (byte) 0x86, (byte) 0xFD,
        (byte) 0x1E, (byte) 0x04, (byte) 0x01, (byte) 0x09    
    };
        

    /**
     *  {@inheritDoc}
     *  
     *  @throws HvException if a problem occurs during key derivation
     *  
    **/
    @Override
    public void setKey(byte[] nkey) throws HvException
    {
        try {
            // Each sub-key is derived from the user key with an OID value as label.
            // Note that the caller's key length is the implied requested key size!

            // Start with the key for FF1
            byte[] ff1Key = KDF.CTR_CMAC_AES(nkey, ffx_ff1_oid_value, null, nkey.length);
            // Fresh instances are built on every setKey, so a second call replaces all three
            // sub-keys together.
            ffx = new FFX();
            ffx.init(ff1Key);

            // Next, the Shuffle key
            byte[] shuffleKey = KDF.CTR_CMAC_AES(nkey, shuffle_oid_value, null, nkey.length);
            shuffle = new Shuffle();
            shuffle.init(shuffleKey);
            
            // Finally, for EME*, we retrieve
            //   E-AES keysize key
            //   L-AES 128 bits
            //   R-AES 128 bits
            byte[] c = KDF.CTR_CMAC_AES(nkey, aes_emes_oid_value, null, nkey.length + 2*128/8 );
            // The EME* derivation is split in order: AES key, then L, then R. With a 16-byte key,
            // 48 bytes are derived: bytes 0-15 are the AES key, 16-31 are L and 32-47 are R. With
            // a 32-byte key it is 0-31, 32-47 and 48-63.
            byte[] aesKey = new byte[nkey.length];
            byte[] emesL = new byte[128/8];
            byte[] emesR = new byte[128/8];
            
            System.arraycopy(c, 0, aesKey, 0, nkey.length);
            System.arraycopy(c, aesKey.length, emesL, 0, 128/8);
            System.arraycopy(c, aesKey.length + emesL.length, emesR, 0, 128/8);

            emes = new EMEStar();
            emes.init(aesKey, emesL, emesR);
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
     *  @throws HvException if an unsupported config value is passed
     *  
     **/
    @Override
    public void setConfig(int config) throws HvException {
        // Only the short-input flag is accepted. Any other value throws and leaves allowShort
        // unchanged.
        switch (config) {
            case CONFIG_ALLOW_SHORT_INPUTS:
                allowShort = true;
                break;
            default:
                throw new HvException( HvException.COMMON_ERR_NOT_SUPPORTED, "FPE2 does not support the requested config parameter " + config );
        }
    }
}
