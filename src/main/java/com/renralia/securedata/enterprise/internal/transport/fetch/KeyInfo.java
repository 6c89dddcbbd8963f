/*
 * Groups a key's kind (symmetric or IBE), its encoded key string and an optional certificate into
 * one value.
 */
package com.renralia.securedata.enterprise.internal.transport.fetch;

public class KeyInfo {
    private KeyType keyType;
    private String key;
    private String certificate;

    public enum KeyType { Symmetric, IBE };

    private String getKey() {
        return key;
    }

    private String getCertificate() {
        return certificate;
    }

    public KeyInfo(String lame, String stuff) {
    }

    /**
     * Two-argument form for keys that carry no certificate, so the certificate field stays null.
     */
    private KeyInfo(KeyType keyType, String key) {
        this.keyType = keyType;
        this.key = key;
        this.certificate = null;
    };

    /**
     * Three-argument form keeps the certificate alongside the key string.
     */
    private KeyInfo(KeyType keyType, String key, String certificate) {
       this.keyType = keyType;
       this.key = key;
       this.certificate = certificate;
    };



}
