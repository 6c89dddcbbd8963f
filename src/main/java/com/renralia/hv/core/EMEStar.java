package com.renralia.hv.core;

import com.renralia.hv.HvException;
import com.renralia.hv.fpdata.FPData;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * EME* (pronounced EMEstar) is a tweakable block cipher as described
 * in "Disk Encryption with Strong Diffusion Properties"
 * 
 * This is used as the base encryption primitive for inputs of at least
 * 128 bits.
 * 
 * Pre-built AES contexts are used for efficiency and are stored in
 * thread-locals.
**/
public class EMEStar {
    /**
     * Each thread gets its own Cipher, because a Cipher carries state between calls.
     */
    private ThreadLocal<Cipher> m_encrypt;
    private ThreadLocal<Cipher> m_decrypt;
    private byte L[];
    private byte R[];


    /**
     * Initialize the EME* instance with a specific AES key and the
     * L and R mask values.
     * 
     * @param K The AES key to use.
     * @param nL The L mask (128 bits).
     * @param nR The R mask (128 bits).
    **/
    public void init(byte[] K, byte[] nL, byte[] nR)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
    {
        // The mask arrays are stored, not copied, so later changes by the caller change L and R.
        L = nL;
        R = nR;

        final Key aesKey = new SecretKeySpec(K, "AES");

        // These Ciphers are built eagerly, so a bad key throws from init instead of failing later
        // inside a thread-local.
        Cipher encCipher = Cipher.getInstance("AES/ECB/NoPadding");
        encCipher.init(Cipher.ENCRYPT_MODE, aesKey);

        Cipher decCipher = Cipher.getInstance("AES/ECB/NoPadding");
        decCipher.init(Cipher.DECRYPT_MODE, aesKey);

        // This is the fallback if a thread cannot build its own Cipher. That thread then shares
        // the init thread's instance.
        final Cipher backup_enc = encCipher;
        final Cipher backup_dec = decCipher;

        m_encrypt = new ThreadLocal<Cipher>() {
            @Override
            protected Cipher initialValue() {
                Cipher c = null;
                try {
                    c = Cipher.getInstance("AES/ECB/NoPadding");
                    c.init(Cipher.ENCRYPT_MODE, aesKey);
                } catch (Exception e) {
                    // shouldn't happen: at a minimum the outer thread's
                    // instance should work. 
                    c = backup_enc;
                }
                return c;
            }
        };
        m_decrypt = new ThreadLocal<Cipher>() {
            @Override
            protected Cipher initialValue() {
                Cipher c = null;
                try {
                    c = Cipher.getInstance("AES/ECB/NoPadding");
                    c.init(Cipher.DECRYPT_MODE, aesKey);
                } catch (Exception e) {
                    // shouldn't happen: at a minimum the outer thread's
                    // instance should work. 
                    c = backup_dec;
                }
                return c;
            }
        };
    }
    
    public byte[] computeTweak(Cipher c, byte t[]) throws IllegalBlockSizeException, BadPaddingException {
        // The empty tweak is not handled same way as other tweaks
        if( (t == null) || (t.length == 0) ) {
            // A null or empty tweak gives T = E(R), with no block processing.
            return c.doFinal(R);
        }
        
        byte TTT[] = new byte[16];
        int offset = 0;
        byte R2[] = R;
        
        // Do any full blocks
        while( offset + 16 <= t.length ) {
            // R2 is doubled before each block is used, so the first full block uses 2R, the second
            // 4R, and so on.
            R2 = AESBlock.gfMul2( R2 );
            TTT = AESBlock.xor( c.doFinal( AESBlock.xor( t, offset, R2, 0 ) ), R2, TTT );
            
            offset += 16;
        }
        
        // Process final (padded) block
        if( offset < t.length ) {
            // Two multiplications by 2 for the padded block
            R2 = AESBlock.gfMul2( R2 );
            // A padded final block gets one extra doubling compared with a full block. This keeps
            // a padded tweak from matching an unpadded one.
            R2 = AESBlock.gfMul2( R2 );

            byte P[] = new byte[16];
            System.arraycopy( t, offset, P, 0, t.length - offset );
            // t.length - offset is between 1 and 15 here, so the padding byte always fits in the
            // block.
            P[ t.length - offset ] = (byte) 0x80;
            
            TTT = AESBlock.xor( c.doFinal( AESBlock.xor( P, R2 ) ), R2, TTT ); 
        }
        return TTT;
    }

    /**
     * Encrypt the supplied FPData object using the tweak and return the
     * encrypted result. The result stays within the domain of the input.
     * 
     * @param in The plain text value to encrypt (at least 128 bits).
     * @param tw The arbitrary length tweak value used for encryption.
     * 
     * @return The encrypted value.
    **/
    public FPData encrypt( FPData in, byte[] tw ) throws HvException
    {
        BigInteger domain = in.getDomain();
        BigInteger v = in.getValue();

        // Example: a domain of 10^40 gives 10^40 - 1, which is 133 bits. Each pass therefore
        // permutes [0, 2^133).
        final int bits = domain.subtract(BigInteger.ONE).bitLength();
        
        // Cycle walking: re-encrypt until the value falls inside the domain. Because each pass
        // permutes a range that contains the domain, the loop ends when the input lies in [0,
        // domain).
        do {
            v = encrypt(bits, v, tw);
        } while(domain.compareTo(v) <= 0);
                
        return in.newValue(v);
    }
    
    /**
     * Decrypt the supplied ciphertext using the tweak and return the decrypted
     * plain text. The result stays within the domain of the input.
     * 
     * @param out The ciphertext to be decrypted (at least 128 bits).
     * @param tw The arbitrary length tweak used for encryption.
     * 
     * @return The plain text.
    **/
    public FPData decrypt( FPData out, byte[] tw ) throws HvException
    {
        BigInteger domain = out.getDomain();
        BigInteger v = out.getValue();

        final int bits = domain.subtract(BigInteger.ONE).bitLength();

        // Decryption walks the same cycle backwards and stops at the first in-domain value, which
        // is the original plaintext.
        do {
            v = decrypt(bits, v, tw);
        } while(domain.compareTo(v) <= 0);

        return out.newValue(v);
    }        
            
    /**
     * Encrypt the supplied data using the tweak and return the encrypted
     * data.
     * 
     * @param x The plain text data to encrypt.
     * @param t The arbitrary length tweak value used for encryption.
     * 
     * @return The encrypted result.
    **/
    public byte[] encrypt(int bits, byte x[], byte t[]) throws HvException
    {
        try {
            Cipher E = m_encrypt.get();
            byte T[] = computeTweak(E, t);
            return process(bits, E, x, T);
        } catch (BadPaddingException e) {
            throw new HvException(HvException.COMMON_ERR_LOGIC, "Unexpected BadPaddingException" );
        } catch (IllegalBlockSizeException e) {
            throw new HvException(HvException.COMMON_ERR_LOGIC, "Unexpected IllegalBlockSizeException" );
        }
    }
    
    /**
     * Decrypt the input data using the tweak and return the result.
     * 
     * @param x The cipher text to be decrypted.
     * @param t The arbitrary-length tweak used for encryption.
     * 
     * @return The result of D(x, t).
    **/
    public byte[] decrypt(int bits, byte x[], byte t[]) throws HvException
    {
        try {
            // The tweak is always derived with the encrypting cipher, even when decrypting, so
            // both directions use the same T.
            Cipher E = m_encrypt.get();
            Cipher D = m_decrypt.get();
            byte T[] = computeTweak(E, t);
            return process(bits, D, x, T);
        } catch (BadPaddingException e) {
            throw new HvException(HvException.COMMON_ERR_LOGIC, "Unexpected BadPaddingException" );
        } catch (IllegalBlockSizeException e) {
            throw new HvException(HvException.COMMON_ERR_LOGIC, "Unexpected IllegalBlockSizeException" );
        }
    }
    

    /**
     * Encrypt the input data using the tweak and return the result.
     * 
     * @param x The plaintext to be encrypted.
     * @param t The arbitrary-length tweak used for encryption.
     * 
     * @return The result of C = E(x, t).
    **/
    public BigInteger encrypt(int bits, BigInteger x, byte t[]) throws HvException
    {
        try {
            Cipher E = m_encrypt.get();
            byte T[] = computeTweak(E, t);
            return process(bits, E, x, T);
        } catch (BadPaddingException e) {
            throw new HvException(HvException.COMMON_ERR_LOGIC, "Unexpected BadPaddingException" );
        } catch (IllegalBlockSizeException e) {
            throw new HvException(HvException.COMMON_ERR_LOGIC, "Unexpected IllegalBlockSizeException" );
        }
    }

    /**
     * Decrypt the input data using the tweak and return the result.
     * 
     * @param x The cipher text to be decrypted.
     * @param t The arbitrary-length tweak used for encryption.
     * 
     * @return The result of D(x, t).
    **/
    public BigInteger decrypt(int bits, BigInteger x, byte t[]) throws HvException
    {
        try {
            Cipher E = m_encrypt.get();
            Cipher D = m_decrypt.get();
            byte T[] = computeTweak(E, t);
            return process(bits, D, x, T);
        } catch (BadPaddingException e) {
            throw new HvException(HvException.COMMON_ERR_LOGIC, "Unexpected BadPaddingException" );
        } catch (IllegalBlockSizeException e) {
            throw new HvException(HvException.COMMON_ERR_LOGIC, "Unexpected IllegalBlockSizeException" );
        }
    }

    /**
     * blk must be at most 16 bytes. The bit just after the first padBitPos bits is set; for
     * example, padBitPos 5 ORs 0x04 into byte 0.
     */
    private byte[] pad1(byte[] blk, int padBitPos) {
        byte[] ret = new byte[16];
        System.arraycopy(blk, 0, ret, 0, blk.length);
        ret[(padBitPos >> 3)] |= (1 << (7 - (padBitPos & 0x7)));
        return ret;
    }

    /**
     * Only the first nbits bits are kept. Example: nbits 12 gives 2 bytes, and the second byte is
     * masked with 0xF0.
     */
    private byte[] xorBits(byte[] x, byte[] y, int nbits) {
        int totalBytes = (nbits + 7) >> 3;
        int fullBytes = nbits >> 3;
        byte[] ret = new byte[totalBytes];
        for (int i=0; i<fullBytes; i++) {
            ret[i] = (byte) (x[i] ^ y[i]);
        }

        if (totalBytes > fullBytes) {
            int truncBits = 8 - (nbits & 0x7);
            ret[fullBytes] = (byte) (((x[fullBytes] ^ y[fullBytes]) & (0xff << truncBits)));
        }
        return ret;
    }

    /**
     * The output is big-endian and exactly n bytes. Extra leading bytes, such as the sign byte
     * from toByteArray, are dropped. When the length already matches, the same array is returned.
     */
    private byte[] bnToFixed(BigInteger b, int n) {
        byte[] bnArray = b.toByteArray();
        byte[] retArray;        
        if (bnArray.length == n) {
            return bnArray;
        } else if (bnArray.length > n) {
            retArray = new byte[n];
            int offset = bnArray.length - n;
            // Chop off extra bytes from the left side
            System.arraycopy(bnArray, offset, retArray, 0, n);
            return retArray;
        } else {
            retArray = new byte[n];
            // Slide the bytes over to the right, leaving zero padding on the left
            int offset = n - bnArray.length;
            System.arraycopy(bnArray, 0, retArray, offset, bnArray.length);
            return retArray;
        }
    }

    private byte[] process(int bits, Cipher c, byte[] x, byte[] T) throws IllegalBlockSizeException, BadPaddingException, HvException {
        BigInteger ret = process(bits, c, new BigInteger(1, x), T);
        int nbytes = (bits + 7)/8;
        return bnToFixed(ret, nbytes);
    }

    private BigInteger process(int bits, Cipher c, BigInteger x, byte[] T) throws IllegalBlockSizeException, BadPaddingException, HvException {
        // Inputs of fewer than 128 bits are rejected. The caller routes them to other algorithms.
        if (bits < 128) {
            throw new HvException( HvException.COMMON_ERR_INPUT_TOO_SHORT, "EMEStar input must be at least " +
                    "128 bits long" );
        }

        // The start of this function is a kind of re-alignment.  Since bits may
        // not fall on byte boundaries while AES works on bytes, the input is
        // shifted left so that everything is byte-aligned.  This way, the
        // encipher and decipher steps don't need to know what is going on.

        // Start off by converting to a alignment aware format
        int shiftAmount = 0;
        if ((bits & 0x7) != 0) {
            // Example: bits 133 gives a shift of 3, so the data fills the top 133 bits of 17
            // bytes.
            shiftAmount = 8 - (bits & 0x7);
        }
        
        BigInteger shiftedData = x.shiftLeft(shiftAmount);
        int nbytes = (bits + 7)/8;
        byte[] shifted = bnToFixed(shiftedData, nbytes);
        
        // Continue as specified.
        int m = (nbytes + 15)/16;
        // For 133 bits: m = 2, pmsize = 5 and lastFull = 1, so the last block is 1 byte with 5
        // meaningful bits. For 128 bits: m = 1, pmsize = 0 and every block is full.
        int pmsize = bits & 0x7F;
        int lastFull;
        if (pmsize == 0) {
          lastFull = m;
        } else {
          lastFull = m-1;
        }       
        
        byte[][] P = new byte[m][];
        byte[][] PP = new byte[m][];
        byte[][] PPP = new byte[m][];

        byte[][] C = new byte[m][];
        byte[][] CC = new byte[m][];
        byte[][] CCC = new byte[m][];
        
        // Split the input into the blocks of P
        for (int i=0; i<lastFull; i++) {
            P[i] = new byte[16];
            System.arraycopy(shifted, 16*i, P[i], 0, 16);
        }
        if (pmsize != 0) {
            P[m-1] = new byte[shifted.length - 16*lastFull];
            System.arraycopy(shifted, 16 * (m-1), P[m-1], 0, 
                    shifted.length - 16*lastFull);
            // The partial block is only padded here. It never goes through the L mask or AES.
            PPP[m-1] = pad1(P[m-1], pmsize);                        
        }
           

        byte[] L2 = L; // L * 2^j for j = 0
        for (int i=0; i<lastFull; i++) {
           PP[i] = AESBlock.xor(L2, P[i]);
           L2 = AESBlock.gfMul2(L2);
           PPP[i] = c.doFinal(PP[i]);
        }

        byte[] SP = new byte[16];
        // SP covers blocks 1 to m-1, including the padded partial block.
        for (int i=1; i<m; i++) {
          AESBlock.xorInPlace(SP, PPP[i]);
        }

        byte[] MP1 = AESBlock.xor(PPP[0], SP, T);

        byte[] MC1;
        if (pmsize == 0) {
            MC1 = c.doFinal(MP1);
        } else {
            // With a partial block, MM serves as a keystream for it and MC1 takes one more AES
            // call on top.
            byte[] MM = c.doFinal(MP1);
            MC1 = c.doFinal(MM);
            // Only pmsize bits are kept, so the output is exactly as long as the input.
            C[m-1] = xorBits(P[m-1], MM, pmsize);
            CCC[m-1] = pad1(C[m-1], pmsize);            
        }
        
        byte[] M1 = AESBlock.xor(MP1, MC1);

        byte[] Mj = M1; // M1 * 2^j for j = 0
        for (int i=1; i<lastFull; i++) {
            // Every 128th block restarts from M1 with a fresh AES call instead of another
            // doubling.
            if ((i & 0x7f) == 0) {
                byte[] MPj = AESBlock.xor(PPP[i], M1);
                byte[] MCj = c.doFinal(MPj);
                Mj = AESBlock.xor(MPj, MCj);
                CCC[i] = AESBlock.xor(MCj, M1);
            } else {
                Mj = AESBlock.gfMul2(Mj);
                CCC[i] = AESBlock.xor(PPP[i], Mj);
            }
        }

        byte[] SC = new byte[16];
        for (int i=1; i<m; i++) {
          AESBlock.xorInPlace(SC, CCC[i]);
        }

        // CCC[0] mirrors MP1: it combines MC1 with the XOR of the other blocks and T.
        CCC[0] = AESBlock.xor(MC1, SC, T);
        L2 = L; // L * 2^(j-1) for j = 1

        for (int i=0; i<lastFull; i++) {
          CC[i] = c.doFinal(CCC[i]);
          C[i] = AESBlock.xor(CC[i], L2);
          L2 = AESBlock.gfMul2(L2);
        }
        // The partial C block has (pmsize+7)/8 bytes, which equals the bytes left after the full
        // blocks, so the indexes stay in range.
        for (int i=0; i<nbytes; i++) {
            shifted[i] = C[i >> 4][i & 0xf];
        }
        // The low shiftAmount bits are zero here, because xorBits masked them, so the result is
        // below 2^bits.
        return new BigInteger(1, shifted).shiftRight(shiftAmount);
    }

}
