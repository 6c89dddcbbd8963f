package com.renralia.hv.core;

/**
 * The AESBlock class provides various useful functions for manipulating
 * 16 byte blocks that are received from or feed into block ciphers.
**/

public class AESBlock 
{
    /**
     * Multiply a value by two in GF(2^128).
     * 
     * @param v A 16 byte block
     * @return v multiplied by 2 in GF(2^128)
    **/
    public static byte[] gfMul2(byte[] v)
    {
        // v must hold at least 16 bytes. A new block is returned and v is left unchanged.
        byte [] r = new byte[16];
        // shift the whole block left by one bit
        for( int i = 0; i < 15; i++) {
            // This is a big-endian shift: the top bit of the next byte becomes the low bit of this
            // one.
            r[i] = (byte) ((v[i] << 1) | ((v[i+1] >> 7) & 1));
        }
        r[15] = (byte) (v[15] << 1);

        // When the top bit is shifted out, the result is reduced by x^128 + x^7 + x^2 + x + 1,
        // whose low byte is 0x87.
        if((v[0] & 0x80) != 0) {
            //xor with  10000111
            r[15] ^= 0x87;
        }        
        return r;
    }

    /**
     * Performs a bitwise xor on the specified buffers. The result is
     * stored in the buffer referenced by the r param.
    **/
    public static void xorInPlace(byte[] r, byte[] v) {
        // Only the first 16 bytes are touched. r is overwritten and v is not.
        for (int i = 0; i < 16; i++) {
            r[i] ^= v[i];
        }
    }

    /**
     * Performs a bitwise xor on the specified buffers. The result is
     * returned.
    **/
    public static byte[] xor(byte [] v1, byte []v2) {
        return xor(v1, 0, v2, 0);
    }
    
    /**
     * Performs a bitwise xor on the specified buffers. The result is
     * returned.
    **/
    public static byte[] xor(byte [] v1, int off1, byte[] v2, int off2) {
        // off+16 must fit within each array, or an ArrayIndexOutOfBoundsException is thrown.
        byte[] r = new byte[16];
        for (int i = 0; i < 16; i++) {
            r[i] = (byte)(v1[off1+i] ^ v2[off2+i]);
        }
        return r;
    }

    /**
     * Performs a bitwise xor on the specified buffers. The result is
     * returned.
    **/
    public static byte[] xor(byte [] v1, byte[] v2, byte[] v3) {
        return xor(v1, 0, v2, 0, v3, 0);
    }

    /**
     * Performs a bitwise xor on the specified buffers. The result is
     * returned.
    **/
    public static byte[] xor(byte [] v1, int off1, byte[] v2, int off2, byte[] v3, int off3) {
        byte[] r = new byte[16];
        for (int i = 0; i < 16; i++) {
            r[i] = (byte)(v1[off1+i] ^ v2[off2+i] ^ v3[off3+i]);
        }
        return r;
    }
}
