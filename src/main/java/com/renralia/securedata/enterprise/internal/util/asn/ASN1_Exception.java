/*
 * Signals a failed ASN.1 encode or decode step; its constructor is package-private, so only
 * classes in this package create it.
 */
package com.renralia.securedata.enterprise.internal.util.asn;

import com.renralia.securedata.enterprise.internal.util.VeInternalException;

public final class ASN1_Exception extends VeInternalException {

    private static final long serialVersionUID = 6266837682122999092L;

    ASN1_Exception(String message) {
        super(message);
    }
}
