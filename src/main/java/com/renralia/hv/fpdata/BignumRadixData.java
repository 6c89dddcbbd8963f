package com.renralia.hv.fpdata;

import java.math.BigInteger;

/**
 * Data encoded as a bignum with a specified radix.
 */

public class BignumRadixData extends RadixData {

    private BigInteger value;

    @Override
    public int [] getValueA16() {
        // The digits are recomputed on every call, most significant first. Only the low digitCount
        // digits of value survive the conversion.
        return bigIntegerToA16(value, radix, digitCount);
    }

    @Override
    public BigInteger getValue() {
        return value;
    }

    /**
     * Create a radix data object from a BigInteger
     * 
     * Value must be in the range [0,radix^len)
     * 
     * @param radix  radix to use
     * @param v  value
     * @param len  number of digits
     */
    public BignumRadixData(int radix, BigInteger v, int len) {
        this.radix      = radix;
        this.digitCount = len;
        // The range [0, radix^len) is not checked here.
        value           = v;
    }
}
