package com.renralia.hv.core;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher Message Authentication Code (CMAC).
 * 
 * Based on the specification documented in NIST Special Publication 800-38B,
 * "Recommendation for Block Cipher Modes of Operation: The CMAC
 * Mode for Authentication"
 * 
 * This is a restricted implementation of CMAC: messages are processed
 * in one call and incremental processing is not supported.
**/
public class CMAC implements MAC
{
    private Cipher m_cipher;

    /**
     * Initialize the CMAC with a specific key.
     * 
     * @param key The key to use.
    **/
    public void init(byte[] key)
            throws InvalidKeyException, NoSuchAlgorithmException,NoSuchPaddingException
    {
        SecretKeySpec sk = new SecretKeySpec(key, "AES");
        init(sk);
    }
    
    /**
     * Initialize the CMAC with a specific key.
     * 
     * @param key The key to use.
    **/
    public void init(Key key)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
    {
        // CMAC needs the raw block function. ECB with no padding encrypts exactly one 16-byte
        // block per doFinal.
        m_cipher = Cipher.getInstance("AES/ECB/NoPadding");
        m_cipher.init(Cipher.ENCRYPT_MODE, key);
    }
    
    /**
     * Process an incoming message and return the CMAC.
     * 
     * @param input The input message.
     * 
     * @return The MAC on the input message.
     *  
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException if the ZERO padding is invalid (weird if this happens!)
    **/
    @Override
    public byte[] doFinal(byte input[]) throws IllegalBlockSizeException, BadPaddingException {
        return compute(m_cipher, input);
    }

    /**
     * Process an incoming message and return the CMAC.
     * 
     * @param input The input message.
     * 
     * @return The MAC on the input message.
     *  
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException if the ZERO padding is invalid (weird if this happens!)
    **/
    public static byte[] compute(final Cipher cipher, byte input[]) throws IllegalBlockSizeException, BadPaddingException {
        // last_block = block (i.e., block n) and a boolean indicating whether block n is a 
        // complete block (true) or a partial block (false).
        boolean lastBlockIsComplete = false;
        int last_block_start = 0;
        if(input != null && input.length > 0) {
            // Example: length 40 gives start 32 and a partial last block of 8 bytes. Length 32
            // gives start 16 and a complete last block. Null or empty input gives start 0 and one
            // padded block.
            last_block_start = ((input.length - 1) >> 4) * 16;
            lastBlockIsComplete = (input.length & 0xf) == 0;                
        }        

        // L = CIPHER_K(0^128)
        byte[] k1 = AESBlock.gfMul2(cipher.doFinal(new byte[16])); 
        // L is the encrypted zero block and k1 is L doubled. Both are recomputed on every call.
        byte[] last;
        if(lastBlockIsComplete) {
            //k1 = L * u
            //K1 <-- L * u
            // M.xor = M. + k1
            last = AESBlock.xor(k1, 0, input, last_block_start);
        }
        else {
            //k2 = L * u^2
            last = new byte[16];

            // The null check comes first because input.length would throw on null. Null and empty
            // input both end up as 0x80 followed by zeros.
            if(input==null) {
                // M.xor = (0^(128)) + k2
                last[0] = (byte)0x80;
            }
            else {
                // M.xor = (M. 10^j) + k2
                System.arraycopy(input, last_block_start, last, 0, input.length & 0xf);
                // The 0x80 marks the first padding bit right after the message. The index is below
                // 16 because this block is partial.
                last[input.length & 0xf] = (byte)0x80;                
            }
            // K2 <-- k1 * u
            byte[] k2 = AESBlock.gfMul2(k1);
            // A padded last block is masked with K2 and a complete one with K1. This keeps a
            // message distinct from its padded form.
            last = AESBlock.xor(last, k2);
        }
        byte[] x = new byte[16];
        // for i = 1: n to n-1
        //   Yi <-- Mi + Ci-1
        //   Ci <-- PrefixCIPHER_K(Yi)
        for(int i = 0; i < last_block_start; i+=16) {
          x = cipher.doFinal(AESBlock.xor(x, 0, input, i));        
        }      
        
        // Yn <-- M.xor + Cn-1
        // Cn <-- CIPHER_K(Yn)
        x = cipher.doFinal( AESBlock.xor(last,  x) );                
        
        // The full 16-byte tag is returned without truncation.
        return x;
    }   
}
