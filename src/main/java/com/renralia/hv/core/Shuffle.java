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
 * A small-data tokenizer for fixed sets   
 */
public class Shuffle {
    private ThreadLocal<Cipher> m_cipher;
    // Shuffle a data set by pulling from the key stream.
	// The key stream is keyed from the tweak
	// The PRF used in CTR mode is AES, accessed through CMAC-AES
    
    /**
     * Initialize Shuffle instance 
     * 
     * @param key Key for AES
     * @throws InvalidKeyException  thrown when AES fails to accept the key.
     * @throws NoSuchAlgorithmException thrown when the AES cipher is unavailable
     * @throws NoSuchPaddingException thrown when the no-padding AES cipher is unavailable 
     */
    public void init(byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException{
        SecretKeySpec sk = new SecretKeySpec(key, "AES");
        init(sk);
    }   
    
    /**
     * 
     * @param key Key for AES
     * @throws NoSuchAlgorithmException thrown when the AES cipher is unavailable
     * @throws NoSuchPaddingException thrown when the no-padding AES cipher is unavailable 
     * @throws InvalidKeyException  thrown when AES fails to accept the key.
     */
    public void init(Key key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException{
        final Key _key = key;
        final Cipher default_cipher = Cipher.getInstance("AES/ECB/NoPadding");
        default_cipher.init(Cipher.ENCRYPT_MODE, key);
        m_cipher = new ThreadLocal<Cipher>() {
            @Override
                protected Cipher initialValue() {
                Cipher c = null;
                try {
                    c = Cipher.getInstance("AES/ECB/NoPadding");
                    c.init(Cipher.ENCRYPT_MODE, _key);
                } catch (Exception e) { c = default_cipher; }
                return c;
            }
        };    
    }

    /**
     * Block i is AES(T XOR i), where T is the CMAC of the tweak and i is a big-endian counter from
     * 0. The same key and tweak always yield the same bits.
     */
    class KeyStream {
        private Cipher cipher;
        private byte[] T;
        private int counter;
        private int[] words;
        private int word_index;
        private int current;
        private int bits_left;
        
        public KeyStream(Cipher c, byte[] tweak) throws IllegalBlockSizeException, BadPaddingException {
            cipher = c;
            T = CMAC.compute(cipher, tweak); // should probably copy
            words = new int[4];
            counter = 0;
            current = 0;
            bits_left = 0;
            // word_index 4 makes the first read refill.
            word_index = 4;
        }
        
        private void refill() throws IllegalBlockSizeException, BadPaddingException {
            // the counter (C) is big endian in the last four bytes of the block
            // and the block cipher XOR IV T is the CMAC-AES of
            // the tweak
            byte[] C = new byte[16];
            C[15] = (byte) (counter & 0xff);
            C[14] = (byte) ((counter>>8) & 0xff);
            C[13] = (byte) ((counter>>16) & 0xff);
            C[12] = (byte) ((counter>>24) & 0xff);
            counter++;
            byte[] B = AESBlock.xor(C, T);
            byte[] B1 = cipher.doFinal(B);
            // now we spit out the block as four big endian words
            words[0] =  ((B1[0] & 0xff) << 24) | ((B1[1] & 0xff) << 16) | ((B1[2] & 0xff) << 8) | (B1[3] & 0xff) ;
            words[1] =  ((B1[4] & 0xff) << 24) | ((B1[5] & 0xff) << 16) | ((B1[6] & 0xff) << 8) | (B1[7] & 0xff) ;
            words[2] =  ((B1[8] & 0xff) << 24) | ((B1[9] & 0xff) << 16) | ((B1[10] & 0xff) << 8) | (B1[11] & 0xff) ;
            words[3] =  ((B1[12] & 0xff) << 24) | ((B1[13] & 0xff) << 16) | ((B1[14] & 0xff) << 8) | (B1[15] & 0xff) ;
            word_index = 0;
        }
        
        private int getNextWord() throws IllegalBlockSizeException, BadPaddingException {
            if (word_index >= 4) refill();
            return words[word_index++];
        }
        
        /**
         * Returns the next n bits, most significant first. getNextNum passes n from 1 to 31.
         */
        public int getNextBits(int n) throws IllegalBlockSizeException, BadPaddingException {
            if (n > bits_left) {
                int w = getNextWord(); // this will refill if the buffer is empty
                if (bits_left > 0) {
                    // the buffer is partially empty
                    int next_bits = n - bits_left;
                    bits_left = 32 - next_bits;
                    // For example, with 3 bits held and n = 5, the held bits form the top of the
                    // result and w's top 2 bits the rest, leaving 30 bits.
                    int ret = (current >>> (32-n)) | (w >>> bits_left);
                    current = w << next_bits; // keep the left-justified bits of w that weren't consumed
                    return ret;
                }
                // nothing in the buffer: we need 32 bits
                current = w;
                bits_left = 32;
            }
            // there's enough in the buffer to fill our request
            int ret = current >>> (32-n);
            current = current << n; // shift the consumed top n bits out
            bits_left -= n;
            return ret;
        }
        
        /**
         * Gives a uniform value in 0..n inclusive by rejection. For example, n = 5 draws 3 bits
         * and retries on 6 or 7.
         */
        public int getNextNum(int n) throws IllegalBlockSizeException, BadPaddingException {
            int ret, bits = bitLength(n);
            do { ret = getNextBits(bits); } while (ret > n); // this should loop rarely
            return ret;
        }
        
        /**
         * Only for v ≥ 0; a negative v returns 1.
         */
        private int bitLength(int v) {
            // only works for 32 bit values up to 2^31
            int bits = 0;
            if (v > 0xffff) {
                bits += 16;
                v >>= 16;
            }
            if (v > 0xff) {
                bits += 8;
                v >>= 8;
            }
            if (v > 0xf) {
                bits += 4;
                v >>= 4;
            }
            if (v > 0x3) {
                bits += 2;
                v >>= 2;
            }
            if (v > 0x1) {
                bits += 1;
                v >>= 1;
            }
            if (v != 0) bits += 1;
            return bits;
        }
        
    }
    
    // Shuffles the table until the forward or reverse match is found
    private static int buildTableFindMatch(KeyStream k, int domain, int forward_match, int reverse_match) throws IllegalBlockSizeException, BadPaddingException {
        // Fisher–Yates from the top: once position i is swapped, it is final. Encryption asks
        // where x lands (reverse_match = domain never matches). Decryption asks which position
        // receives value y (forward_match = domain never matches). Both draw the same key stream
        // prefix, so they agree.
        int table[] = new int[domain];

        for (int i = 0; i < domain; i++) table[i] = i;

        for (int i = domain-1; i>0; i--) {
            int j = k.getNextNum(i);
            int t = table[j];
            table[j] = table[i];
            table[i] = t;
            if (i == forward_match) return t;
            if (t == reverse_match) return i;
        }
        // Position 0 holds the last remaining value. If forward_match is 0, that value is the
        // answer; otherwise the sought value is the one left there. Domain 1 returns 0 both ways.
        return (forward_match == 0 ? table[0] : 0);
    }
    
    /**
     * Encrypt the specified data
     * @param data Data to be encrypted
     * @param tweak Tweak for encryption
     * @return  the encrypted data.
     * @throws HvException
     */
    public FPData encrypt(FPData data, byte[] tweak) throws HvException {
        try {
            KeyStream k = new KeyStream(m_cipher.get(), tweak);
            // Domain and value must fit in an int, and the table holds one int per domain element.
            int dom = data.getDomain().intValue();
            return data.newValue(BigInteger.valueOf(buildTableFindMatch(k, dom, data.getValue().intValue(), dom)));
        }
        catch (BadPaddingException e) { throw new HvException(HvException.COMMON_ERR_LOGIC, "Unexpected BadPaddingException"); }
        catch (IllegalBlockSizeException e) { throw new HvException(HvException.COMMON_ERR_LOGIC, "Unexpected IllegalBlockSizeException"); }        
    }

    /**
     * Decrypt the specified data
     * @param data Data to be decrypted
     * @param tweak Tweak for decryption
     * @return  the decrypted data.
     * @throws HvException
     */
    public FPData decrypt(FPData data, byte[] tweak) throws HvException {
        try {
            KeyStream k = new KeyStream(m_cipher.get(), tweak);
            int dom = data.getDomain().intValue();
            return data.newValue(BigInteger.valueOf(buildTableFindMatch(k, dom, dom, data.getValue().intValue())));
        }
        catch (BadPaddingException e) { throw new HvException(HvException.COMMON_ERR_LOGIC, "Unexpected BadPaddingException"); }
        catch (IllegalBlockSizeException e) { throw new HvException(HvException.COMMON_ERR_LOGIC, "Unexpected IllegalBlockSizeException"); }        
    }
    
    
}
