/*
 * Splits a raw key byte array into four equal coordinate arrays and keeps them together with the
 * algorithm name and the key size.
 */
package com.renralia.securedata.enterprise.internal.key;

import java.util.Arrays;

public class IBEKey {
    private byte[] D0_x;

    private byte[] D0_y;

    private byte[] D1_x;

    private byte[] D1_y;

    private int ibeKeySize;

    private String algorithm;

    public IBEKey(byte[] keyBytes, String algorithm, int keySize) {
        int keyOffset = 0;
        // Each part takes length/4 bytes in the order D0_x, D0_y, D1_x, D1_y. For example, 128
        // bytes give four 32-byte parts, while 130 bytes also give 32-byte parts and the last two
        // bytes are left out.
        this.D0_x = Arrays.copyOfRange(keyBytes, keyOffset, keyOffset + (keyBytes.length / 4));
        keyOffset += (keyBytes.length / 4);
        this.D0_y = Arrays.copyOfRange(keyBytes, keyOffset, keyOffset + (keyBytes.length / 4));
        keyOffset += (keyBytes.length / 4);
        this.D1_x = Arrays.copyOfRange(keyBytes, keyOffset, keyOffset + (keyBytes.length / 4));
        keyOffset += (keyBytes.length / 4);
        this.D1_y = Arrays.copyOfRange(keyBytes, keyOffset, keyOffset + (keyBytes.length / 4));
        // The key size is stored as given and is not compared with the array length.
        this.ibeKeySize = keySize;
        this.algorithm = algorithm;

    }

    /**
     * Getters return the stored arrays themselves, so a caller's changes to them show in this key.
     */
    public byte[] getD0_x() {
        return D0_x;
    }

    public byte[] getD0_y() {
        return D0_y;
    }

    public int getIbeKeySize() {
        return this.ibeKeySize;
    }

    public byte[] getD1_x() {
        return D1_x;
    }

    public byte[] getD1_y() {
        return D1_y;
    }

    public String getAlgorithm() {
        return algorithm;
    }

}
