package com.renralia.hv;

import com.renralia.hv.fpdata.A16RadixData;
import com.renralia.hv.fpdata.RadixData;

import java.math.BigInteger;
import java.nio.CharBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Protects decimal values such as plastic credit card account numbers.
 * 
 * Only the decimal digits of the input are protected; all other characters are left in place.
 */
public class HvDecimal extends HV { /* itar public */
	
	private static final Logger log = LoggerFactory.getLogger(HvDecimal.class.getName());

	// Range of digit counts for which length-specific clear digits can be configured
	private static final int MIN_LENGTH_SPECIFIC = 12;
	private static final int MAX_LENGTH_SPECIFIC = 19;
	
	/**
	 * Counts outside 12..19 cannot get length-specific clear digits, and extract treats shorter
	 * inputs separately.
	 */
	private static final int MAX_DECIMAL_DIGITS = 50; // Hard upper limit on the number of digits in an input

	private int clearLeading;
	private int clearTrailing;
	
	public static enum LUHN_HANDLING { /* itar public */
		LUHN_PRESERVE(0),
		LUHN_CHANGE(1),
		LUHN_IGNORE(2);
		
		private int value;
		private LUHN_HANDLING(int value) {
			this.value = value;
		}
	};

	public static enum AUTO_TWEAK_MODE { /* itar public */
		DISABLED(0),
		USE_CLEAR_DIGITS(1);
		
		private int value;
		private AUTO_TWEAK_MODE(int value) {
			this.value = value;
		}
	};

	private enum DIRECTION {
		PROTECT,
		ACCESS
	}
	
    private boolean lengthSpecificEnabled = false;
    private int[]   specificLeading;
    private int[]   specificTrailing;
    
	private LUHN_HANDLING luhnHandling;
	private AUTO_TWEAK_MODE autoTweakMode; 
	
	// Support for embedding: when embedAlphabet is set, protected digits are written as characters of
	// embedAlphabet, and the last one as a character of lastCharAlphabet; together they carry the payload.
	
	private Alphabet embedAlphabet = null;
    private Alphabet lastCharAlphabet = null;
    private long payloadToEmbed;
    private long requiredPayloadCapacity;
    
    private boolean rejectNetEmpty = false;
    
    private int minAcceptThreshold = 0;
    private int maxAcceptThreshold = 0;
    
    private boolean isCC = false;
	
	// Use the create() factory to get these guys
	protected HvDecimal() {
		// By default the clear digits feed the tweak, and the check digit is treated like any
		// other digit.
		autoTweakMode = AUTO_TWEAK_MODE.USE_CLEAR_DIGITS;
	    luhnHandling = LUHN_HANDLING.LUHN_IGNORE;
	}
	
	public static HvDecimal create() throws HvException { /* itar public */
		return new HvDecimal();
	}
	
	public void setEmbeddedPayload(final long payload) throws HvException { /* itar public */
	    payloadToEmbed = payload;
	}
	
	public void setRequiredPayloadCapacity(final long capacity) throws HvException { /* itar public */
	    requiredPayloadCapacity = capacity;
	}

	// Makes protected values obviously protected: protected digits are replaced by uppercase letters.
	public void setObviouslyProtected() throws HvException { /* itar public */
        // Both alphabets are letters only, so every protected digit becomes a letter. Luhn
        // handling is switched off because the output has no check digit to keep.
        embedAlphabet = lastCharAlphabet = Alphabet.parseLegacy("A-Z");
        luhnHandling = LUHN_HANDLING.LUHN_IGNORE;
	}
	
	// Enables embedding: protected digits are written as [0-9A-Z] characters, the last one as an
	// uppercase letter, so that a payload can be carried in the protected value.
	protected void enableEmbedding() throws HvException {
	    // The last character comes from a smaller alphabet than the others. The spare room this
	    // gives the output space is what carries the payload (see embed).
	    embedAlphabet = Alphabet.parseLegacy("0-9A-Z");
	    lastCharAlphabet = Alphabet.parseLegacy("A-Z");
        luhnHandling = LUHN_HANDLING.LUHN_IGNORE;
    }
	
	/**
	 * Set the clear/encrypt/clear characteristic of the tokenization operation.
	 */

	public void setClearDigits(final int leading, final int trailing) throws HvException { /* itar public */
		clearLeading = leading;
		clearTrailing = trailing;
	}
	
	/**
     * Set the clear/encrypt/clear characteristic of the tokenization operation for a specific length, which overrides the values set in {setClearDigits}.
     * Most users will never call {setLengthSpecificClearDigits}.
     */

    public void setLengthSpecificClearDigits(final int len, final int leading, final int trailing) throws HvException { /* itar public */
        // Lengths outside 12..19 are ignored without an error.
        if(len < MIN_LENGTH_SPECIFIC || len > MAX_LENGTH_SPECIFIC){
            // Don't change anything if an unprotectable length is specified.
        }else{

        if(!lengthSpecificEnabled) { 
            lengthSpecificEnabled = true;
            // The arrays are indexed directly by digit count, so they are sized
            // MAX_LENGTH_SPECIFIC + 1. A value of -1 marks a length that was never set, which
            // falls back to the defaults.
            specificLeading = new int[MAX_LENGTH_SPECIFIC + 1];
            specificTrailing = new int[MAX_LENGTH_SPECIFIC + 1];
            
            for (int i = MIN_LENGTH_SPECIFIC; i <= MAX_LENGTH_SPECIFIC; i++) {
                specificLeading[i] = -1;
                specificTrailing[i] = -1;
            }
        }
        
        // extract uses a slot only when both values are >= 0, so a negative value here leaves this
        // length on the defaults.
        specificLeading[len] = leading;
        specificTrailing[len] = trailing;
        }
    }

	/** Set whether to preserve or change the Luhn check-digit.
	 * This method may be called during the use of the object.
	 */
	public void setLuhnHandling(LUHN_HANDLING luhn) throws HvException { /* itar public */
		luhnHandling = luhn;
	}

    /** Set whether to auto-tweak during tokenization based on the clear digits.
     * 
     * @param mode
     * @throws HvException
     */
	public void setAutoTweakMode(AUTO_TWEAK_MODE mode) throws HvException { /* itar public */
		autoTweakMode = mode;
	}
	
	/** Make protect and access calls on inputs that contain no protectable
     *  decimal digits raise an HvException instead of returning the input unchanged.
     */
    public void rejectNetEmpty() throws HvException { /* itar public */
        rejectNetEmpty = true;
    }
    
    
	void setIsCC(boolean value) {
		isCC = value;
	}
	
	
	/** Returns true if a character is [0-9] (ASCII) */
	static boolean isDigit(char c) {
		return c >= '0' && c <= '9'; 
	}
	
	/** Convert a character ([0-9]) to an int value */
	static int digitValue(char c) {
		return c - '0';
	}
	
	/** Convert a decimal digit value to a character ([0-9]) */
	static char valueToDigit(int v) {
		return (char)('0' + v);
	}
	
	
	/** Helper class to extract digits into a format that can be given to the parent class. */

    class DecimalContext {
        // Configured values, snapshot for use with this DC
        int defaultLeading;
        int defaultTrailing;

        boolean useLengthSpecific;
        int[]   specificLeading;
        int[]   specificTrailing;

        // Copies
        int digitsFound;

        // Values
        char[] internalTweak;
        char[] originalInput;

        int tail; // Last digit in input to process
        LUHN_HANDLING luhnHandling;
        boolean luhnX1;
        int luhnOffset;

        long payload;
        long extractedPayload;
        long requiredPayloadCapacity;

        int minAcceptableDigits;
        int maxAcceptableDigits;

        /**
         * Scalar settings are copied here, so each call works from one snapshot. The
         * length-specific arrays are the same objects held by HvDecimal.
         */
        DecimalContext(HvDecimal hv) {
            defaultLeading = hv.clearLeading;
            defaultTrailing = hv.clearTrailing;

            useLengthSpecific = hv.lengthSpecificEnabled;
            if (useLengthSpecific) {
                specificLeading = hv.specificLeading;
                specificTrailing = hv.specificTrailing;
            }

            minAcceptableDigits = hv.minAcceptThreshold;
            maxAcceptableDigits = hv.maxAcceptThreshold;
            
            // extract may switch this copy to LUHN_IGNORE for short inputs. The setting on
            // HvDecimal stays unchanged.
            luhnHandling = hv.luhnHandling;
            digitsFound = 0;
            
            payload = hv.payloadToEmbed;
            requiredPayloadCapacity = hv.requiredPayloadCapacity;
        }
        
        byte[] getInternalTweak() {
            // The tweak holds only the clear digits, in input order, as ASCII characters.
            return new String(internalTweak).getBytes(); 
        }

        RadixData extract(char[] s, DIRECTION dir) throws HvException {

            // reconstitute rebuilds the output from this copy, so it must not be modified.
            originalInput = s.clone();

            int head = 0;
            tail = s.length - 1;	// This will be decremented based on characters we are replacing
            int totalDigits = 0;

            // If unprotected (dir == DIR.PROTECT) and embedding is enabled, we disqualify any chars found only in the ciphertext alphabet
            // to prevent ambiguous action under embedded numbers.
            if (embedAlphabet != null) {

                // When accessing, characters of the ciphertext alphabet count as protected digits.
                // When protecting, such a character cannot be told apart from ciphertext, so it is rejected.

                if (dir == DIRECTION.ACCESS) {
                    for (int i = 0; i < s.length; i++) {
                        char c = s[i];
                        if (isDigit(c) || embedAlphabet.isMember(c)) {
                            totalDigits++;
                        }
                    }
                } else {
                    for (int i = 0; i < s.length; i++) {
                        char c = s[i];
                        if (isDigit(c)) {
                            totalDigits++;
                        } else if (embedAlphabet.isMember(c)) {
                            throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT, "Plaintext input contains a character only found in the ciphertext alphabet.");
                        }
                    }
                }
            } else {
                for (int i = 0; i < s.length; i++) {
                    if (isDigit(s[i])) {
                        totalDigits++;
                    }
                }
            }

            // With no digits at all, callers return the input unchanged, or raise an error if
            // rejectNetEmpty is set.
            if (totalDigits == 0) {
                return null;
            }

            // Test for the configured minimum number of digits.
            if (totalDigits < minAcceptableDigits) {
                throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_TOO_SHORT, "Input contains fewer digits than configured minimum limit.");
            }

            // Test for the hard-coded limit and the configured maximum number of digits.
            if (totalDigits > MAX_DECIMAL_DIGITS ||
                    (maxAcceptableDigits > 0 && totalDigits > maxAcceptableDigits)) {
                throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_TOO_LONG, "Input contains more digits that configured maximum limit.");
            }

            int leading = defaultLeading;
            int trailing = defaultTrailing;

            // With fewer than 12 digits and a maximum above 12, every digit is protected and Luhn
            // is ignored. With the maximum unset (0), this branch is never taken.
            if (totalDigits < MIN_LENGTH_SPECIFIC &&
                    MIN_LENGTH_SPECIFIC < maxAcceptableDigits) {
                leading = 0;
                trailing = 0;
                luhnHandling = LUHN_HANDLING.LUHN_IGNORE;
            } else if (useLengthSpecific) {

                // A length-specific pair applies only when both of its values were set.
                if ( totalDigits >= MIN_LENGTH_SPECIFIC && totalDigits <= MAX_LENGTH_SPECIFIC  && 
                        specificLeading[totalDigits] >= 0 &&
                        specificTrailing[totalDigits] >= 0 ) {

                    leading  = specificLeading[totalDigits];
                    trailing = specificTrailing[totalDigits]; 
                }
            }

            int n;	// Loop index

            // Step (a), (b), and tracking (c) - preserve N1 digits and N2 digits, and link them into tweak
            // leading and trailing could return any number of digits. Selects the specific. If total is less than the min, protect the whole thing.
            int internalTweakLen = leading + trailing;
            // Example: for "4111 1111 1111 1234" with leading 6 and trailing 4, the tweak is
            // "4111111234".
            internalTweak = new char[internalTweakLen];

            // head moves past non-digits, but n advances only on a digit. Running out of digits
            // before the leading count is met is an error.
            for ( n = 0; n < leading; ) {
                if (head > tail) { // non-digit characters in front are skipped
                    throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_TOO_SHORT, "Input contains insufficient plaintext digits.");
                }
                char c = s[head];
                if (isDigit(c)) {
                    internalTweak[n++] = c;
                }
                head++;
            }

            for ( n = 0; n < trailing; ) {
                if (tail < head) { // non-digit characters at the end are skipped
                    throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_TOO_SHORT, "Input contains insufficient plaintext digits.");
                }
                char c = s[tail];
                if (isDigit(c)) {
                    // The tweak is filled from its end, so the trailing digits keep their input
                    // order.
                    internalTweak[internalTweakLen - ++n] = c;
                }
                tail--;
            }

            // Step (d+: Luhn (partial)) -- Identify the last digit and constraint this for mask replay
            int[] digits;

            if (luhnHandling != LUHN_HANDLING.LUHN_IGNORE) {
                // The check digit is the last unpreserved digit, with `trailing` digits to its
                // right. Counting from the right end, it is doubled in the Luhn sum when trailing
                // is odd. luhnX1 is true when the check digit is not doubled, which means the
                // digit just left of it is doubled.
                luhnX1 = (trailing & 1) == 0;

                // Step (e+: Luhn (partial)) - Find the last unpreserved digit, which holds the check digit

                for ( ; tail >= head && !isDigit(s[tail]); tail--) {
                }

                // No unpreserved digit is left
                if (tail < head) {
                    // PRESERVE with nothing left to change keeps the input as it is. CHANGE needs
                    // a check digit to shift, so it fails.
                    if (luhnHandling == LUHN_HANDLING.LUHN_PRESERVE) {
                        if (rejectNetEmpty) {
                            throw new HvException(HvErrorCodes.HV_ERR_NET_EMPTY, "Input contains no protectable decimal digits.");
                        }
                        return null;
                    }
                    throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_TOO_SHORT, "Too few input digits to implement Luhn checksum handling.");
                } 
                
                // If only the check digit is left, there is nothing to protect and the input comes
                // back unchanged.
                if (totalDigits - internalTweakLen - 1 == 0) {
                    return null;
                }
                
                // normal exit case:
                // implicit numDigits >= 1, and s[tail] is last digit, and tail is included in partial tweak calc
                luhnOffset = tail--;
                // The check digit is kept out of digits; reconstitute recomputes it at luhnOffset.
                digits = new int[totalDigits - internalTweakLen - 1];

            } else { 

                luhnX1     = false;
                luhnOffset = 0;
                if (totalDigits - internalTweakLen == 0) {
                    return null;
                }
                digits  = new int[totalDigits - internalTweakLen];
            }

            // Step (f+) + (g+)
            int j = 0;

            // With embedding, the protected characters are mapped back to alphabet indexes rather
            // than digit values.
            if (embedAlphabet != null && dir == DIRECTION.ACCESS) {

                int q = 0;

                // The final digit was not included as a "previous" value, but taken as the current value
                // Search backwards to find it. If a digit is found before previous.length, throw an exception
                int marker = tail; // Do not disrupt the original tail value in case it is needed in exception handling.
                // Scans back for the last lastCharAlphabet character. A plain digit met first is
                // rejected, since the final protected character must come from lastCharAlphabet.
                for ( ; marker >= head; marker--) {
                    char c = s[marker];
                    if (lastCharAlphabet.isMember(c)) {
                        break;
                    } else if (isDigit(c)) {
                        throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT, "Last embedded character must be an uppercase letter.");
                    }
                }

                // Here, marker points at the final uppercase character, which must exist in a preserved
                // input (but might not if the current is the original unprotected value, so this code must 
                // be tolerant of its absence.
                if (marker < head) {
                    // Without a final letter, there is nothing to access and the input comes back
                    // unchanged.
                    return null;
                }

                // Fill up digits with the embed alphabet indexes
                for (int p = head; p < marker; p++) {
                    // Characters that are neither digits nor in the embed alphabet act as
                    // separators and are skipped. Indexes are collected left to right.
                    int index = embedAlphabet.char2index(s[p]);
                    if (index >= 0) {
                        digits[j++] = index;
                    } else if (isDigit(s[p])) {
                        throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT, "Input contains a code point only found in plaintext alphabet.");
                    }
                }
                digits[j] = lastCharAlphabet.char2index(s[marker]);
                // unembed rewrites digits in place as base-10 values and returns the payload.
                extractedPayload = unembed(embedAlphabet.radix, lastCharAlphabet.radix, digits, digits.length);
            } else {
                for (int p = head; p <= tail; p++) {
                    char c = s[p];
                    if (isDigit(c)) {
                        digits[j++] = digitValue(c);
                    }
                }
            }

            // Step (h+) - Protect the non-preserved digits in one record for space-efficient key usage.
            return new A16RadixData(10, digits, digits.length);
        }

        /**
         * This gives the Luhn value of a doubled digit, modulo 10. For d >= 5, 2d+1 equals 2d-9
         * plus 10. Example: for d = 7, 15 gives 5, the same as 1+4 from 14.
         */
        private int luhnEvenDigitVal(int d) {
            return d < 5 ? 2*d : 2*d + 1;
        }
        
        /**
         * Helper method to embed the payload into the digits.
         */
        void embed(int mainRadix, int lastRadix, int[] d, int n, long payload,
                long capacity) throws HvException { 

            // r is the size of the output space and t the size of the plaintext space; ratio is
            // how many payload values fit per plaintext. Example: for n = 2, main radix 36 and
            // last radix 26: r = 936, t = 100, ratio = 9, so the payload must be 0..8.
            BigInteger r = BigInteger.valueOf(mainRadix).pow(n - 1).multiply(BigInteger.valueOf(lastRadix));
            BigInteger t = BigInteger.TEN.pow(n); // We are working in base 10, since we don't know largest integer value expressible (except by length). 

            BigInteger ratio = r.divide(t);
            // The payload and capacity must be below ratio, and below 2^32, the most unembed
            // reads back.
            if (ratio.bitLength() <= 32) {

                if (payload >= ratio.longValue()) {
                    throw new HvException(HvErrorCodes.HV_ERR_PAYLOAD_TOO_LARGE, "String too short to embed requested value.");
                }

                if (capacity > 0 && capacity >= ratio.longValue()) {
                    throw new HvException(HvErrorCodes.HV_ERR_PAYLOAD_TOO_LARGE, "String too short to embed required payload capacity.");
                }
            } else if (payload >= (1L << 32) || capacity >= (1L << 32)) {
                throw new HvException(HvErrorCodes.HV_ERR_PAYLOAD_TOO_LARGE, "Payload or required payload capacity exceeds 32 bits.");
            }

            // Convert to BigInteger
            BigInteger v = RadixData.A16ToBigInteger(d, 10, n);
            // v = plaintext * ratio + payload. Example: digits 42 with payload 5 give 383.
            v = v.multiply(ratio);
            v = v.add(BigInteger.valueOf(payload));

            // v is written in mixed radix: the last position in lastRadix, the rest in mainRadix.
            // Example: 383 gives last index 19 and quotient 14, which becomes the first index.
            BigInteger[] dm = v.divideAndRemainder(BigInteger.valueOf(lastRadix));	
            d[n - 1] = dm[1].intValue();

            // Could easily improve this by giving it a radix array and size that allows me to insert the conversion directly into array d.
            int[] part = RadixData.bigIntegerToA16(dm[0], mainRadix, n - 1);
            System.arraycopy(part, 0, d, 0, n - 1);
        }


        long unembed(int mainRadix, int lastRadix, int[] d, int n) throws HvException {

            // This reverses embed: the mixed-radix value divided by ratio gives back the plaintext
            // as the quotient and the payload as the remainder. Example: 14*26+19 = 383, and 383 /
            // 9 gives 42 remainder 5.
            BigInteger r = BigInteger.valueOf(mainRadix).pow(n - 1).multiply(BigInteger.valueOf(lastRadix));
            BigInteger m = BigInteger.TEN.pow(n);	// We are working in base 10, since we don't know largest integer value expressible (except by length). 

            BigInteger ratio = r.divide(m);


            BigInteger t = RadixData.A16ToBigInteger(d, mainRadix, n - 1); 
            t = t.multiply(BigInteger.valueOf(lastRadix));
            t = t.add(BigInteger.valueOf(d[n - 1]));

            BigInteger[] v = t.divideAndRemainder(ratio);

            // A quotient above 10^n is not a plaintext that embed could produce.
            if (m.compareTo(v[0]) < 0 ) {
                throw new HvException(HvErrorCodes.HV_ERR_CORRUPTED_DATA, "Embedded decimal data in unused region.");
            }

            // The remainder is below ratio, so it is limited here to 32 bits before being returned
            // as a long.
            if (v[1].bitLength() > 32) {
                throw new HvException(HvErrorCodes.HV_ERR_CORRUPTED_DATA, "Payload overflow: possible corrupted data input.");
            }

            // Write output back into the caller's buffer
            int[] ret = RadixData.bigIntegerToA16(v[0], 10, n);
            System.arraycopy(ret, 0, d, 0, n);

            return v[1].longValue();
        }

        /** Now we have the enciphered value, but we need to replace the digits in the input
         * we were given. 
         * @param radixData
         * @return		New String with same characteristics as input.
         * @throws HvException 
         */

        char[] reconstitute(RadixData radixData, DIRECTION dir, int flags) throws HvException { 
            
            // The output is rebuilt from the original copy. With radixData null, the input comes
            // back unchanged.
            StringBuilder ret = new StringBuilder(CharBuffer.wrap(originalInput));
            
            // Writes go right to left from tail, skipping non-digits, and take values from the end
            // of the digits array. Under Luhn handling, tail is already left of the check digit.
            int p = tail;
            int delta = 0;
            int newDigit;
            
            if (radixData != null) {
                
                int[] digits = radixData.getValueA16();
                int n        = digits.length;

                // If masked normally and luhnHandling is necessary...
                if (embedAlphabet == null && luhnHandling != LUHN_HANDLING.LUHN_IGNORE) {

                    // Step (f-): Get old and new digits, and accumulate the Luhn checksum delta,
                    //     doubling every second digit from the check digit.

                    if (luhnX1) {
                        // When luhnX1 is set, the first replaced digit sits in a doubled position.
                        while (!isDigit(ret.charAt(p))) {
                            p--;
                        }
                        int oldDigit = digitValue(ret.charAt(p));
                        newDigit = digits[--n];
                        delta += luhnEvenDigitVal(oldDigit) - luhnEvenDigitVal(newDigit);
                        ret.setCharAt(p--, valueToDigit(digits[n]));
                    }

                    // Positions alternate undoubled and doubled going left. n is decremented twice
                    // per pass, once for each position.
                    while (n-- > 0) {
                        while (!isDigit(ret.charAt(p))) {
                            p--;
                        }
                        int oldDigit = digitValue(ret.charAt(p));
                        newDigit = digits[n];
                        // delta is the change to the Luhn sum (old minus new) and may be negative.
                        delta += oldDigit - newDigit;
                        ret.setCharAt(p--, valueToDigit(digits[n]));

                        if (n-- <= 0) {
                            break;
                        }

                        while (!isDigit(ret.charAt(p))) {
                            p--;
                        }
                        oldDigit = digitValue(ret.charAt(p));
                        newDigit = digits[n];
                        delta += luhnEvenDigitVal(oldDigit) - luhnEvenDigitVal(newDigit);
                        ret.setCharAt(p--, valueToDigit(digits[n]));
                    }


                    // Fix the check digit
                    int oldDigit = digitValue(ret.charAt(luhnOffset));
                    // When accessing with LUHN_CHANGE, undo the shift applied when protecting
                    if (luhnHandling == LUHN_HANDLING.LUHN_CHANGE && dir == DIRECTION.ACCESS) {
                        // This undoes the protect-side +1 shift modulo 10, so 0 becomes 9.
                        if (oldDigit > 0) {
                            oldDigit--;
                        } else {
                            oldDigit = 9;
                        }
                    }
                    if (luhnX1) {
                        // If the check digit is not doubled, adding delta restores the sum modulo
                        // 10. Java % keeps the sign, hence the +10. Example: for old 3 and delta
                        // -5, -2 becomes 8.
                        newDigit = (oldDigit + delta) % 10;
                        if (newDigit < 0) {
                            newDigit += 10;
                        }
                    } else {
                        // If the check digit is doubled, this finds the doubled value it must
                        // contribute, then inverts the doubling. An even x comes from x/2 and an
                        // odd x from 5 + x/2. Example: x = 5 gives 7.
                        oldDigit = ((oldDigit < 5 ? 0 : 1) + 2*oldDigit + delta) % 10;
                        if (oldDigit < 0) {
                            oldDigit += 10;
                        }
                        if ((oldDigit & 1) != 0) {
                            newDigit = 5;
                        } else {
                            newDigit = 0;
                        }
                        newDigit += oldDigit >> 1;
                    }

                    // When protecting with LUHN_CHANGE, shift the check digit by one
                    if (luhnHandling == LUHN_HANDLING.LUHN_CHANGE && dir == DIRECTION.PROTECT) {
                        // This adds 1 modulo 10 so the protected value fails the Luhn check; 9
                        // becomes 0.
                        if (newDigit >= 9) {
                            newDigit = 0;
                        } else {
                            newDigit++;
                        }
                    }
                    ret.setCharAt(luhnOffset, valueToDigit(newDigit));

                } else if (embedAlphabet != null) {
                    // On protect, the payload is mixed into the values first, which turns them
                    // into alphabet indexes.
                    if (dir == DIRECTION.PROTECT) {
                        // Embed the payload into the digits
                        embed(embedAlphabet.radix, lastCharAlphabet.radix, digits, n, payload, requiredPayloadCapacity);

                        // Need to find the place where the final index should go.
                        // Search backwards, looking for a digit. This will always succeed. 
                        if (n > 0) {
                            // The rightmost digit position takes the lastCharAlphabet character.
                            while (!isDigit(ret.charAt(p))) {
                                p--;
                            }
                            ret.setCharAt(p--, lastCharAlphabet.index2char(digits[--n]));
                        }

                        // Replace the remaining digits with embed alphabet characters
                        while (n-- > 0) {
                            while (!isDigit(ret.charAt(p))) {
                                p--;
                            }
                            ret.setCharAt(p--, embedAlphabet.index2char(digits[n]));
                        }
                    } else {
                        while (n-- > 0) {
                            // On access, the positions hold embed-alphabet characters rather than
                            // digits, so the scan looks for those.
                            while (!embedAlphabet.isMember(ret.charAt(p))) {
                                p--;
                            }
                            ret.setCharAt(p--, valueToDigit(digits[n]));
                        }
                    }
                } else {
                    while (n-- > 0) {
                        while (!isDigit(ret.charAt(p))) {
                            p--;
                        }
                        ret.setCharAt(p--, valueToDigit(digits[n]));
                    }
                }
            }
            
            char[] retChars = new char[ret.length()];
            ret.getChars(0, ret.length(), retChars, 0);
            return retChars;
        }
	}
	
	
	@Override
	protected boolean[] buildMask(char[] plain) {
		
		// Only ASCII digits are marked, so letters written by embedding are not included.
		boolean[] ret = new boolean[plain.length];
		for (int i = 0; i < plain.length; i++) {
			ret[i] = isDigit(plain[i]);
		}
		return ret;
	}
	
	/**
	 *  Pull any embedded value out of an enciphered string. 
	 */

	public long getEmbeddedPayload(char[] cipher) throws HvException {
		
		DecimalContext dc = new DecimalContext(this);
		RadixData data = dc.extract(cipher, DIRECTION.ACCESS);
		
		if(data == null){ // nothing protectable in the input
			if(rejectNetEmpty) {
				log.error("getEmbeddedPayload(): Input contains no protectable decimal digits.");
				throw new HvException(HvErrorCodes.HV_ERR_NET_EMPTY, "Input contains no protectable decimal digits.");
			} else {
				// -1 signals that the input had nothing to read a payload from.
				return -1;
			}
		}
		
		// This stays 0 when embedding is off, because extract sets it only on the embedding path.
		return dc.extractedPayload;
	}
	
	@Override
	protected char[] protectInternal(int flags, byte[] tweak, char[] plain) throws HvException {
		
		DecimalContext dc = new DecimalContext(this);
		RadixData data = dc.extract(plain, DIRECTION.PROTECT);
		
		if(data == null){ // nothing protectable; the input is returned unchanged
			if(rejectNetEmpty) {
				log.error("protectInternal(): Input contains no protectable decimal digits.");
				throw new HvException(HvErrorCodes.HV_ERR_NET_EMPTY, "Input contains no protectable decimal digits.");
			}
		} else {
			byte[] internalTweak = null;
			// Access builds the tweak the same way, so protect and access must use the same mode
			// and clear-digit settings.
			if(autoTweakMode == AUTO_TWEAK_MODE.USE_CLEAR_DIGITS) {
				internalTweak = dc.getInternalTweak();
			}				
			data = (RadixData) concealer.conceal(internalTweak, tweak, data);
		}
		
		// With data null, reconstitute returns the input unchanged.
		return dc.reconstitute(data, DIRECTION.PROTECT, flags);
	}

	
	@Override
	protected char[] accessInternal(int flags, byte[] tweak, char[] cipher) throws HvException {
		
		DecimalContext dc = new DecimalContext(this);
		RadixData data = dc.extract(cipher, DIRECTION.ACCESS);
		
		if(data == null){ // nothing protectable; the input is returned unchanged
			if(rejectNetEmpty) {
				log.error("accessInternal(): Input contains no protectable decimal digits.");
				throw new HvException(HvErrorCodes.HV_ERR_NET_EMPTY, "Input contains no protectable decimal digits.");
			}
		} else {
			byte[] internalTweak = null;
			// This must match the mode and clear digits used when protecting.
			if(autoTweakMode == AUTO_TWEAK_MODE.USE_CLEAR_DIGITS) {
				internalTweak = dc.getInternalTweak();
			}				
			data = (RadixData) concealer.reveal(internalTweak, tweak, data);
		}
		
		return dc.reconstitute(data, DIRECTION.ACCESS, flags);
	}
	

    /**
     * Set the minimum number of digits an input must contain. Inputs with fewer digits
     * are rejected with an HvException.
     * 
     * @param len Minimum number of digits.
     */
    public void setMinAcceptableLength(int len) {
        minAcceptThreshold = len;
    }
    
    
    /**
     * Set the maximum number of digits an input may contain. Inputs with more digits
     * are rejected with an HvException. A value of zero or less disables the limit.
     * 
     * @param len Maximum number of digits.
     */
	public void setMaxAcceptableLength(int len) {
		maxAcceptThreshold = len;
	}
	
}
