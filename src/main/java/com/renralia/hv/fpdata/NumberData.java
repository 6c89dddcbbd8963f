package com.renralia.hv.fpdata;

import java.math.BigInteger;

/**
 * Data as a bignum with a binary radix.
 */

public class NumberData extends FPData {

    private BigInteger domain;
    private BigInteger value;

    @Override
    public BigInteger getDomain() {
        return domain;
    }

    @Override
    public BigInteger getValue() {
        return value;
    }

    @Override
    public FPData newValue(BigInteger v) {
        return new NumberData(domain, v);
    }

    /**
     * A domain of 128 or more fails the bit-length test before intValue is called, which would
     * truncate larger domains. The remaining 0..127 is then cut to below 100.
     */
    @Override
    public boolean isUnderFFXLimit() {
        // Domain has to fit in 7 bits
        if (domain.bitLength() > 7) {
            return false;
        }
        // Domain has to be below 100
        if (domain.intValue() >= 100) {
            return false;
        }
        return true;
    }

    @Override
    public boolean fits128Bits() {
        // Subtracting one tests the largest value instead of the domain. A domain of exactly 2^128
        // gives 2^128 - 1, which is 128 bits, so it fits.
        return domain.subtract(BigInteger.ONE).bitLength() <= 128;
    }

    /**
     * Create data as a BigInteger.
     * 
     * Value must be in the range [0,d) or operations will fail.
     * A null value is invalid.
     * 
     * @param d  domain
     * @param v  value
     */
    public NumberData(BigInteger d, BigInteger v) {
        domain = d;
        value  = v;
    }

    /**
     * Create data as an int.
     * 
     * Value must be in the range [0,d) or operations will fail.
     * 
     * @param d  domain
     * @param v  value
     */
    public NumberData(int d, int v) {
        this(BigInteger.valueOf(d), BigInteger.valueOf(v));
    }

}
