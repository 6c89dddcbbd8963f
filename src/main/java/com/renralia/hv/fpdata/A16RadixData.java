package com.renralia.hv.fpdata;

import java.math.BigInteger;

/**
 * Data encoded in an int array with a specified radix.
 */

public class A16RadixData extends RadixData {

    /**
     * Digits are held most significant first, because A16ToBigInteger reads index 0 as the
     * highest-order digit.
     */
    private int [] value;

    @Override
    public int [] getValueA16() {
        // This returns the internal array itself, so a caller that changes it also changes this
        // object's value.
        return value;
    }

    @Override
    public BigInteger getValue() {
        return A16ToBigInteger(value, radix, digitCount);
    }

    /**
     * Create a radix data object from an array
     * 
     * @param radix  radix to use
     * @param digits  array of data (a16), must be at least offset + len in length
     * @param offset  offset into array digits
     * @param len  number of elements in the resulting numeral
     */
    public A16RadixData(int radix, int [] digits, int offset, int len) {
        this.radix      = radix;
        this.digitCount = len;
        // The copy keeps later changes to the caller's array out of this value. System.arraycopy
        // throws if offset + len exceeds digits.length.
        value           = new int [len];
        System.arraycopy(digits, offset, value, 0, len);
    }

    /**
     * Create a radix data object from an array
     * 
     * @param radix  radix to use
     * @param digits  array of data (a16), must be at least len in length
     * @param len  number of elements in the resulting numeral
     */
    public A16RadixData(int radix, int [] digits, int len) {
        this(radix, digits, 0, len);
    }
}
