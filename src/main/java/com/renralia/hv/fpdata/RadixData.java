package com.renralia.hv.fpdata;

import java.math.BigInteger;

/**
 * Data encoded as a numeral with a specified radix.
 */

public abstract class RadixData extends FPData {

    // Base of numeral system
    public int radix;

    // Count of digits the data
    public int digitCount;

    @Override
    public BigInteger getDomain() {
        // For example, radix 10 with 3 digits gives 10^3 = 1000.
        return BigInteger.valueOf(radix).pow(digitCount);
    }

    @Override
    public FPData newValue(BigInteger v) {
        // The new value keeps this radix and digit count and is not range-checked.
        return new BignumRadixData(radix, v, digitCount);
    }

    /**
     * Falling through never widens a case, because a radix that fails a larger limit also fails
     * every smaller one. The effective limits are: 1 digit below 100, 2 below 10, 3 below 5, 4
     * below 4, and 5 or 6 below 3. Every accepted domain therefore stays under 100, for example
     * 9^2 = 81, 4^3 = 64 and 3^4 = 81, which matches the NumberData limit.
     */
    @Override
    public boolean isUnderFFXLimit() {
        // Cases intentionally fall through: fewer digits also accept the smaller radix limits
        switch (digitCount) {
            // Digit counts of 0, 7 or more, and negative counts land here.
            default      :
                return false;
            case 1:
                if (radix < 100) {
                    return true;
                }
            case 2:
                if (radix < 10) {
                    return true;
                }
            case 3:
                if (radix < 5) {
                    return true;
                }
            case 4:
                if (radix < 4) {
                    return true;
                }
            case 5:
            case 6:
                if (radix < 3) {
                    return true;
                }
                // With 5 or 6 digits, a radix of 3 or more leaves the switch and returns false.
                break;
        }
        return false;
    }

    @Override
    public boolean fits128Bits() {
        return digitCount <= digitsIn128Bits(radix);
    }

    // Table from radix to digits that fit in 128 bits
    // Lookup table for radix < 27
    private static final int [] radix_128bit_table = {
        /*   0 */ 0,
        /*   1 */ 0,
        /*   2 */ 128,
        /*   3 */ 80,
        /*   4 */ 64,
        /*   5 */ 55,
        /*   6 */ 49,
        /*   7 */ 45,
        /*   8 */ 42,
        /*   9 */ 40,
        /*  10 */ 38,
        /*  11 */ 37,
        /*  12 */ 35,
        /*  13 */ 34,
        /*  14 */ 33,
        /*  15 */ 32,
        /*  16 */ 32,
        /*  17 */ 31,
        /*  18 */ 30,
        /*  19 */ 30,
        /*  20 */ 29,
        /*  21 */ 29,
        /*  22 */ 28,
        /*  23 */ 28,
        /*  24 */ 27,
        /*  25 */ 27,
        /*  26 */ 27,
    };

    // Table that holds, for n digits, the maximum radix such that n digits fit in 128 bits
    // Indexed by digit count
    private static final int [] radix_128bit_limit_table = {
        /*   0 */ 0, 
        /*   1 */ 0,
        /*   2 */ 0,
        /*   3 */ 0, 
        /*   4 */ 0,
        /*   5 */ 50859008, 
        /*   6 */ 2642245,
        /*   7 */ 319557, 
        /*   8 */ 65536,
        /*   9 */ 19112, 
        /*  10 */ 7131,
        /*  11 */ 3183,
        /*  12 */ 1625,
        /*  13 */ 920,
        /*  14 */ 565,
        /*  15 */ 370,
        /*  16 */ 256,
        /*  17 */ 184,
        /*  18 */ 138,
        /*  19 */ 106,
        /*  20 */ 84,
        /*  21 */ 68,
        /*  22 */ 56,
        /*  23 */ 47,
        /*  24 */ 40,
        /*  25 */ 34,
        /*  26 */ 30,
    };

    // Lookup method to get digits that fit in 128 bits for a radix
    private static int digitsIn128Bits(int radix) {

        // Do table lookup if within the range we build the table for
        if (radix <= 26) {
            // Radix 0 and 1 map to 0 digits.
            return radix_128bit_table[radix];
        }

        // check to see how many digits fit
        for (int r = 26; r >= 5; r--) { // start with digits that do not fit and eventually hit
            // The largest digit count whose radix limit is at least radix is returned. For radix
            // 100 the limits 30, 34, 40, 47, 56, 68 and 84 fail, and 106 at 19 digits holds, so
            // the result is 19.
            if (radix <= radix_128bit_limit_table[r]) {
                return r;
            }
        }
        // Only a radix above the 5-digit limit gets here.
        return 4;
    }

    // Table from radix to digits that fit in 63 bits
    // Lookup table for radix < 19
    private static final int [] radix_63bit_table = {
        /*   0 */ 0,
        /*   1 */ 0,
        /*   2 */ 63,
        /*   3 */ 39,
        /*   4 */ 31,
        /*   5 */ 27,
        /*   6 */ 24,
        /*   7 */ 22,
        /*   8 */ 21,
        /*   9 */ 19,
        /*  10 */ 18,
        /*  11 */ 18,
        /*  12 */ 17,
        /*  13 */ 17,
        /*  14 */ 16,
        /*  15 */ 16,
        /*  16 */ 15,
        /*  17 */ 15,
        /*  18 */ 15,
    };

    // Table that holds, for n digits, the maximum radix such that n digits fit in 63 bits
    // Used for radix of 19 and above
    private static final int [] radix_63bit_limit_table = {
        /*   0 */ 0,
        /*   1 */ 0,
        /*   2 */ 0,
        /*   3 */ 2097152,
        /*   4 */ 55108,
        /*   5 */ 6208,
        /*   6 */ 1448,
        /*   7 */ 512,
        /*   8 */ 234,
        /*   9 */ 128,
        /*  10 */ 78,
        /*  11 */ 52,
        /*  12 */ 38,
        /*  13 */ 28,
        /*  14 */ 22,
    };

    // Lookup method to get digits that fit in 63 bits for a radix
    private static int digitsIn63Bits(int radix) {

        // Do table lookup if within the range we build the table for
        if (radix <= 18) {
            // Radix 0 and 1 map to 0, so callers must not pass them: the conversions below would
            // then use a chunk of 0 digits.
            return radix_63bit_table[radix];
        }

        // check to see how many digits fit
        for (int n = 14; n >= 3; n--) {
            // For radix 100 the limits 22, 28, 38 and 52 fail, and 78 fails too; 128 at 9 digits
            // holds, so a chunk holds 9 digits.
            if (radix <= radix_63bit_limit_table[n]) {
                return n;
            }
        }
        // Only a radix above the 3-digit limit gets here.
        return 2;
    }

    /**
     * Convert a BigInteger representation to an int array (A16) representation
     * The actual numbers used in the conversion algorithms are a collection of
     * integers, each one about 63 bits.
     * Also note that the value will be trimmed down to the size specified by
     * the digit count. So, it will not match for arbitrary shifted values
     * @param a  BigInteger value to convert
     * @param radix  radix to use
     * @param digitCount  how many digits of data
     * @return  A16 encoding of BigInteger value
     */
    public static int [] bigIntegerToA16(BigInteger a, int radix, int digitCount) {

        // Get the answer
        int [] r = new int [digitCount];

        BigInteger rbig = BigInteger.valueOf(radix);
        int    chunkSize = digitsIn63Bits(radix);
        // radix^chunkSize fits in 63 bits, so each remainder below it fits in a long without loss.
        BigInteger chunkBig  = rbig.pow(chunkSize);

        long chunkValue = 0; // long but is 63 bits
        int  chunkLeft  = 0; // how many digits left in chunkValue
        // The array fills from the last index backward, so the least significant digit ends up at
        // the end. A digitCount of 0 returns an empty array.
        for (int i = digitCount; i-- > 0; ) {

            // If the chunk value has run out, then get the next one
            if (chunkLeft < 1) {
                // Higher digits stay in a and are dropped once the array is full. For radix 10
                // with 3 digits, 12345 yields [3, 4, 5], and 12 is discarded.
                BigInteger [] qr = a.divideAndRemainder(chunkBig);
                a = qr[0];
                chunkValue = qr[1].longValue();
                chunkLeft = chunkSize;
            }

            // Get the least significant digit
            r[i] = (int)(chunkValue % radix);
            chunkValue /= radix;
            chunkLeft -= 1;
        }
        return r;
    }

    /**
     * Convert an A16 representation to a BigInteger
     * The actual numbers used in the conversion algorithms are a collection of
     * integers, each one about 63 bits.
     * @param value   A16 data to be converted
     * @param radix   radix to be used
     * @param digitCount  how many digits of data
     * @return BigInteger that represents A16 data
     */
    public static BigInteger A16ToBigInteger(int [] value, int radix, int digitCount) {

        BigInteger r         = BigInteger.ZERO;
        BigInteger rbig      = BigInteger.valueOf(radix);
        int        chunkSize = digitsIn63Bits(radix);
        BigInteger chunkBig  = rbig.pow(chunkSize);
        // For radix 10 with 20 digits, chunkSize is 18, so there is one full chunk followed by 2
        // leftover digits.
        int        fullChunks = digitCount / chunkSize;
        int i = 0;
        for (int chunkIndex = 0; chunkIndex < fullChunks; chunkIndex++) {
            long chunkValue = 0;
            for (int j = 0; j < chunkSize; j++) {
                // Each digit must be below radix for the chunk to stay under radix^chunkSize and
                // fit in 63 bits. value needs at least digitCount elements.
                chunkValue = chunkValue * radix + value[i++];
            }
            r = r.multiply(chunkBig).add(BigInteger.valueOf(chunkValue));
        }
        // The leftover digits form a short chunk. lastRadix is radix raised to their count, which
        // is 100 in the 20-digit example.
        if (i < digitCount) {
            long lastRadix = 1;
            long chunkValue = 0;
            while (i < digitCount) {
                chunkValue = chunkValue * radix + value[i++];
                lastRadix *= radix;
            }
            r = r.multiply(BigInteger.valueOf(lastRadix)).add(BigInteger.valueOf(chunkValue));
        }
        return r;
    }

    /**
     * @return  int array that represents data
     */
    public abstract int [] getValueA16();
}
