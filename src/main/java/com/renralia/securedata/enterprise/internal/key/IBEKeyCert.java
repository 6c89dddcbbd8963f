/*
 * Pairs a private key with an X.509 certificate. Both can come from the constructor or from
 * setters, and either stays null until it is set.
 */
package com.renralia.securedata.enterprise.internal.key;

import java.security.Key;
import java.security.cert.X509Certificate;

public class IBEKeyCert {
    private X509Certificate cert;
    private Key IBEPrivateKey;

    /**
     * Creation is limited to this package, while the setters are public.
     */
    IBEKeyCert(){}

    IBEKeyCert(Key key, X509Certificate cert) {
        this.IBEPrivateKey = key;
        this.cert = cert;
    }

    public void setCert(X509Certificate cert) {
        this.cert = cert;
    }

    public void setIBEPrivateKey(Key key) {
        this.IBEPrivateKey = key;

    }

    public X509Certificate getCert() {
        return this.cert;
    }

    public Key getIBEPrivateKey(){
        return this.IBEPrivateKey;
    }
}
