/*
 * Conceals values made of ASCII digits and letters while keeping their layout: every other
 * character stays in place, each digit stays a digit, and each letter keeps its case. extract
 * turns the alphanumeric characters into FPData, the concealer set on HV transforms it, and
 * reconstitute writes the result back into a copy of the input. When every alphanumeric shares one
 * class size (10 for digits, or 26 for letters of either case), the values go as a per-character
 * RadixData. A mix of digits and letters is packed into one mixed-radix BigInteger NumberData
 * instead.
 */
package com.renralia.hv;

import com.renralia.hv.fpdata.A16RadixData;
import com.renralia.hv.fpdata.FPData;
import com.renralia.hv.fpdata.NumberData;
import com.renralia.hv.fpdata.RadixData;

import java.math.BigInteger;

public class HvAuto extends HV {
    public static HvAuto create() throws HvException { return new HvAuto(); }
    protected HvAuto() { }

    @Override
    protected boolean[] buildMask(char[] plain) {
        return null; // no mask for hv_auto
    }

    /**
     * Returns the class size of c: 10 for a digit, 26 for a letter, and 0 for anything else, which
     * the callers treat as a separator to skip.
     */
    int auto_char_to_radix(char c) {
        if ((c >= '0') && (c <= '9'))
            return 10;
        else if ((c >= 'A') && (c <= 'Z'))
            return 26;
        else if ((c >= 'a') && (c <= 'z'))
            return 26;
        return 0;
    }

    int auto_char_to_value(char c) {
        if ((c >= '0') && (c <= '9'))
            return (c - '0');
        else if ((c >= 'A') && (c <= 'Z'))
            return (c - 'A');
        else if ((c >= 'a') && (c <= 'z'))
            return (c - 'a');
        return -1;
    }

    /**
     * Writes a value back in the same class and case as origChar, so a value of 3 at an 'x'
     * position becomes 'd'.
     */
    char auto_value_to_char(char origChar, int value) {
        if ((origChar >= '0') && (origChar <= '9'))
            return (char) (value + '0');
        else if ((origChar >= 'A') && (origChar <= 'Z'))
            return (char) (value + 'A');
        else if ((origChar >= 'a') && (origChar <= 'z'))
            return (char) (value + 'a');
        return 0;
    }

    /**
     * commonRadix starts at 1, meaning no class seen yet, takes the first class size, and drops to
     * 0 on a conflict. 12-ab mixes 10 and 26 and goes to extractNumber, while AbC is all 26 and
     * goes to extractRadix. With no alphanumerics it stays 1 and also ends in extractNumber.
     */
    FPData extract(char[] inValue) throws HvException {
        int commonRadix = 1;
        int nChars = 0;
        for (int i=0; i < inValue.length; i++) {
            int r = auto_char_to_radix(inValue[i]);
            if (r > 1) {
                // this is an ascii char, not dash, etc.
                nChars++;
                if (commonRadix == 1)
                    commonRadix = r;
                else if (commonRadix != r)
                    commonRadix = 0;
            }
        }
        if (commonRadix > 1) {
            return extractRadix(inValue, commonRadix, nChars);
        } else {
            return extractNumber(inValue);
        }
    }

    RadixData extractRadix(char[] inValue, int radix, int nChars) {
        // Sized exactly to the alphanumeric count from extract, and filled in left-to-right order.
        int[] value_a16 = new int[nChars];
        int val_index = 0;
        for (int i=0; i < inValue.length; i++) {
            int v = auto_char_to_value(inValue[i]);
            if (v >= 0) {
                value_a16[val_index++] = v;
            }
        }
        return new A16RadixData(radix, value_a16, nChars);
    }

    /**
     * Accumulates a mixed-radix number, most significant character first, with the domain as the
     * product of the class sizes. For a1: after 'a' the domain is 26 and the value 0; after '1'
     * the domain is 260 and the value 0*10+1 = 1.
     */
    NumberData extractNumber(char[] inValue) {
        BigInteger dom_size = BigInteger.ONE;
        BigInteger val      = BigInteger.ZERO;
        for (int i=0; i < inValue.length; i++) {
            char c = inValue[i];
            int r = auto_char_to_radix(c);
            if (r > 0) {
                // this is an ascii char, not dash, etc.
                int v = auto_char_to_value(c);
                dom_size = dom_size.multiply(BigInteger.valueOf(r));
                val = val.multiply(BigInteger.valueOf(r)).add(BigInteger.valueOf(v));
            }
        }
        return new NumberData(dom_size, val);
    }

    char[] reconstitute(int flags, char[] inValue, FPData data) {
        if (data instanceof RadixData) {
            return reconstituteRadix(flags, inValue, (RadixData) data);
        } else {
            return reconstituteNumber(flags, inValue, data);
        }
    }

    /**
     * Replaces the alphanumerics left to right from the concealed values, matching the order in
     * which extractRadix read them.
     */
    char[] reconstituteRadix(int flags, char[] inValue, RadixData data) {
        char[] arr = inValue.clone();
        int[] val = data.getValueA16();
        int val_index = 0;
        for (int i=0; i < arr.length; i++) {
            if (auto_char_to_radix(arr[i]) > 0) {
                // this is an ascii char, not dash, etc.
                arr[i] = auto_value_to_char(arr[i], val[val_index++]);
            }
        }
        return arr;
    }

    /**
     * Undoes extractNumber from the last character backwards, peeling off each position's
     * remainder. For a1 with value 1: 1 mod 10 gives '1' and leaves 0, then 0 mod 26 gives 'a'.
     */
    char[] reconstituteNumber(int flags, char[] inValue, FPData data) {
        BigInteger val   = data.getValue();
        char[]     arr   = inValue.clone();
        for (int i=arr.length-1; i >= 0; i--) {
            int r = auto_char_to_radix(arr[i]);
            if (r > 0) {
                // this is an ascii char, not dash, etc.
                BigInteger[] v = val.divideAndRemainder(BigInteger.valueOf(r));
                arr[i] = auto_value_to_char(arr[i], v[1].intValue());
                val = v[0];
            }
        }
        return arr;
    }

    @Override
    protected char[] protectInternal(int flags, byte[] tweak, char[] plain) throws HvException {
        FPData data = extract(plain);
        // A domain of 1 means the input had no alphanumeric characters, so the concealer is not
        // called and reconstitute returns a copy of the input.
        if ( ! data.getDomain().equals(BigInteger.ONE))
            data = concealer.conceal(null, tweak, data);
        return reconstitute(flags, plain, data);
    }

    @Override
    protected char[] accessInternal(int flags, byte[] tweak, char[] cipher) throws HvException {
        FPData data = extract(cipher);
        // Uses the same domain check as protectInternal, so revealing mirrors concealing.
        if ( ! data.getDomain().equals(BigInteger.ONE))
            data = concealer.reveal(null, tweak, data);
        return reconstitute(flags, cipher, data);
    }
}
