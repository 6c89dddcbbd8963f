/*
 * Computes HMAC-SHA256 tags through a javax.crypto Mac behind the MAC interface; one of the init
 * methods must run first, since doFinal uses the Mac that init creates.
 */
package com.renralia.hv.core;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMAC_SHA256 implements MAC {
    private Mac m_mac;

    public void init(byte[] key) throws InvalidKeyException, NoSuchAlgorithmException{
        SecretKeySpec sk = new SecretKeySpec(key, "HMAC");
        init(sk);
    }   
    
    public void init(Key key) throws InvalidKeyException, NoSuchAlgorithmException{
        m_mac = Mac.getInstance("HmacSHA256");
        m_mac.init(key);
    }

    @Override
    public byte[] doFinal(byte[] input) {
        // Mac.doFinal resets the Mac after each call, so consecutive calls produce independent
        // tags.
        return m_mac.doFinal(input);
    }
}
