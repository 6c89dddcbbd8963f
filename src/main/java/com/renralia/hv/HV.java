package com.renralia.hv;

import com.renralia.hv.concealer.Concealer;
import com.renralia.hv.concealer.FIPSConcealer;
import com.renralia.hv.concealer.FPE2Concealer;
import com.renralia.hv.concealer.FPHConcealer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for value protection. Subclasses supply the format-specific encrypt, decrypt and
 * maskable-position logic. This class holds the concealer, the optional Base32768 wrapping and the
 * masking.
 */
public abstract class HV {
    private static final Logger log=LoggerFactory.getLogger(HV.class.getName());

    public static String getInitStatus() { return "Pure Java"; }

    public static boolean isFipsConfigured() { return false; }

    public static boolean isFipsEnabled() { return false; }

    public static final int FLAG_ACCESS_MASKED = 1;


    Concealer concealer;

    /**
     * Use FPE2 concealing
     */
    public void concealFPE2() {
        setConcealer(new FPE2Concealer());
    }
    
    /**
     * Use FPE2 concealing.
     * 
     * @param   key
     *            Key
     * 
     * @throws HvException
     */
    public void concealFPE2(byte[] key) throws HvException {
        // The new concealer is installed first, so the key goes to it. A null key leaves it
        // unkeyed.
        concealFPE2(); 
        if (key != null)
            setKey(key);
    }
    
  /**
   * Use FIPS concealing
   */
    public void concealFIPS() {
      setConcealer(new FIPSConcealer());
    }

  /**
   * Use FIPS concealing
   * 
   * @param key
   *            Key byte[]
   * @throws HvException
   */
    public void concealFIPS(byte[] key) throws HvException {
      concealFIPS();   
      if (key != null)
          setKey(key);
   }
    
    /**
     * Use FPH concealing
     */
      public void concealFPH() {
        setConcealer(new FPHConcealer());
      }

    /**
     * Use FPH concealing
     * 
     * @param key
     *            Key byte[]
     * @throws HvException
     */
      public void concealFPH(byte[] key) throws HvException {
          concealFPH();   
          if (key != null)
              setKey(key);
     }
      
    /**
     * Use given concealer 
     * 
     * @param   c
     *            Concealer
     */
        public void setConcealer(Concealer c) {
            concealer = c;
        }
        
    /**
    * Set the key of the current concealer.
    * 
    * @param key
    */
     public void setKey(byte[] key) throws HvException {      
            // concealer starts null, so this throws NullPointerException until a conceal method or
            // setConcealer() has run.
            concealer.setKey(key);           
     }    
     
    /**
     * Enable short inputs in the current concealer.
     * 
     * @throws HvException
     */
    public void allowShortInputs() throws HvException {
        concealer.setConfig( Concealer.CONFIG_ALLOW_SHORT_INPUTS );
    }

    /**
     * Encode the output of protect() into Base32768 and decode the input
     * of access() from Base32768.
     */
        boolean enable_base32768_encoding = false;
        public void enableBase32768Encoding() {
            enable_base32768_encoding = true;
        }

    /**
     * Protect a value and return it encrypted.
     * 
     * Output is Base32768 encoded if enabled.
     * 
     * @param   flags
     *            passed on to the implementation
     * @param   tweak
     *            Tweak bytes
     * @param   plain
     *            String contaning a value to be encrypted.
     * 
     * @throws HvException
     * @Deprecated
     */
    @Deprecated
    public final String protect(int flags, byte[] tweak, String plain) throws HvException {
        // DEPRECATED
        return new String( protect(flags, tweak, plain.toCharArray()) );
    }
    
    /**
     * Protect a value and return it encrypted.
     * 
     * Output is Base32768 encoded if enabled.
     * 
     * @param   flags
     *            passed on to the implementation
     * @param   tweak
     *            Tweak bytes
     * @param   plain
     *            String contaning a value to be encrypted.
     * 
     * @throws HvException
     */
    public final char[] protect(int flags, byte[] tweak, char[] plain) throws HvException {
        // Encoding is applied after encryption. access() decodes before decrypting, in the reverse
        // order.
        char[] result = protectInternal(flags, tweak, plain);
        if (enable_base32768_encoding)
            result = Base32768.encode(result);
        return result;
    }
    abstract protected char[] protectInternal(int flags, byte[] tweak, char[] plain) throws HvException;
    
    /**
     * Access an encrypted value and return it decrypted.
     * 
     * If FLAG_ACCESS_MASKED is set, the result is masked with the
     * mask set by setMaskCenterDigits().
     * 
     * @param   flags
     *            FLAG_ACCESS_MASKED to mask the result
     * @param   tweak
     *            Tweak bytes
     * @param   cipher
     *            String contaning the encrypted value.
     * 
     * @throws HvException
     * @Deprecated
     */
    @Deprecated
    public final String access(int flags, byte[] tweak, String cipher) throws HvException {
        // DEPRECATED
        return new String( access(flags, tweak, cipher.toCharArray()) );
    }
    
    /**
     * Access an encrypted value and return it decrypted.
     * 
     * If FLAG_ACCESS_MASKED is set, the result is masked with the
     * mask set by setMaskCenterDigits().
     * 
     * @param   flags
     *            FLAG_ACCESS_MASKED to mask the result
     * @param   tweak
     *            Tweak bytes
     * @param   cipher
     *            String contaning the encrypted value.
     * 
     * @throws HvException
     */
    public final char[] access(int flags, byte[] tweak, char[] cipher) throws HvException {
        if (enable_base32768_encoding) {
            cipher = Base32768.decode(cipher);
        }
        char[] result;
        // The mask flag is stripped here, so implementations never see it. Masking is applied to
        // the decrypted result below.
        result = accessInternal(flags & ~FLAG_ACCESS_MASKED, tweak, cipher);
        if ((flags & FLAG_ACCESS_MASKED)!=0) {
            // masking requires a mask set by setMaskCenterDigits()
            if ( (unmasked_leading < 0) && (unmasked_trailing < 0)) {
                log.error("access(): No mask set");
                throw new HvException(HvErrorCodes.HV_ERR_NO_MASK_SET, "No mask set");
            }
            if ( (unmasked_leading < 0) || (unmasked_trailing < 0)) {
                log.error("access(): Unsupported mask setting");
                throw new HvException(HvErrorCodes.HV_ERR_UNSUPPORTED_MASK_SETTING, "Unsupported mask setting");
            }
            result = applyCustomMask(mask_char, unmasked_leading, unmasked_trailing, result);
        }
        return result;
    }
    abstract protected char[] accessInternal(int flags, byte[] tweak, char[] cipher) throws HvException;

    /**
     * Create a custom mask
     * 
     * @throws HvException
     * @Deprecated
     */
    @Deprecated
    public final String applyCustomMask(char maskChar, int clearLeading, int clearTrailing, String plain) throws HvException {
        // DEPRECATED
        return new String(applyCustomMask(maskChar, clearLeading, clearTrailing, plain.toCharArray()));
    }
   
    /**
     * Create a custom mask
     * 
     * @throws HvException
     */
    public final char[] applyCustomMask(char maskChar, int clearLeading, int clearTrailing, char[] plain) throws HvException {					
        // Counts only positions buildMask() marks maskable. The trailing clear region is reserved
        // first, so it wins when the two counts exceed the maskable total. Example:
        // "4111-1111-1111-1111" with 4 and 4, if only digits are maskable, gives
        // "4111-****-****-1111" for '*'.
        char[] ret = plain.clone();
        boolean[] maskable = buildMask(plain);
        int p, q;
        q = plain.length;
        int d = clearTrailing;
        // On exit q is the first index of the trailing clear region, or 0.
        while ( (d>0) && (q>0) ) {
            q=q-1;
            if (maskable[q]) {
                d --;
            }
        }
        d=clearLeading;
        p=0;
        // Stopping at q keeps the leading and trailing regions from overlapping.
        while ( (d>0) && (p<q) ) {
            if (maskable[p]) {
                d-- ;
            }
            p++;
        }
        for (; p<q; p++) {
            if (maskable[p]) {
                ret[p] = maskChar;
            }
        }
        return ret;
    }
    abstract protected boolean[] buildMask(char[] plain) throws HvException;


    // state variables for setMaskCenterDigits()
    char mask_char;
    int unmasked_leading = -1;
    int unmasked_trailing = -1;
    
    /**
     * Set the mask which is applied if FLAG_ACCESS_MASKED is set in access()
     * 
     * @param maskChar
     *            Character used to replace the masked digits.
     * @param clearLeading
     *            Number of leading digits left unmasked
     * @param clearTrailing
     *            Number of trailing digits left unmasked
     * 
     * @throws HvException
     */
    public final void setMaskCenterDigits(char maskChar, int clearLeading, int clearTrailing) throws HvException {
        mask_char = maskChar;
        if ((clearLeading < 0) || (clearTrailing < 0)) {
            log.error("access(): Unsupported mask setting");
            throw new HvException(HvErrorCodes.HV_ERR_UNSUPPORTED_MASK_SETTING, "Unsupported mask setting");
        }
        unmasked_leading = clearLeading;
        unmasked_trailing = clearTrailing;
    }

    /**
     * Get an embedded value from a masked intermediate
     * 
     * @param in
     *            Input value, must be correctly masked.
     * @throws HvException
     * 
     * @Deprecated
     */
    @Deprecated
    public final long getEmbeddedPayload(String in) throws HvException {
        // Only HvEmbedded implementations can carry a payload.
        if ( this instanceof HvEmbedded ) {
            return ((HvEmbedded)this).getEmbeddedPayload(in.toCharArray());
        } else {
            throw new HvException(HvErrorCodes.COMMON_ERR_LOGIC, "getEmbeddedPayload on non-Embedded object");
        }
    }

};
