package com.renralia.hv.fpdata;

import java.math.BigInteger;

/**
 * FPData is the base class that represents the different types of data that can be format preserved.
 */

public abstract class FPData {

    public abstract BigInteger getDomain();

    public abstract BigInteger getValue();

    /**
     * Creates a new value in the domain of this data type
     * @param v  new value
     * @return  data of the same data type
     */
    public abstract FPData newValue(BigInteger v);

    /**
     * Is the data small enough that we can use the 63 bit ffx implementation?
     * That is, are the numbers small enough for Java longs instead of bignums?
     * @return true if small enough for ffx
     */
     public abstract boolean isUnderFFXLimit();

    /**
     * True when the largest value in the domain needs at most 128 bits.
     */
    public abstract boolean fits128Bits();
}
