/*
 * Carries raw bytes as content, with either the OCTET STRING tag or a caller-chosen tag byte.
 */
package com.renralia.securedata.enterprise.internal.util.asn;

public class ASN1_OCTET extends ASN1_Object {

    private byte[] theString;

    public ASN1_OCTET() {
        this.tag = ASN1_Object.TagType.OCTET_STRING.getValue();
    }

    /**
     * The tag is taken exactly as given, for example a context-specific tag in place of OCTET
     * STRING.
     */
    public ASN1_OCTET(byte _tagOverride) {
        super(_tagOverride);
    }

    public ASN1_OCTET(byte[] _inString) {
        this();
        setBytes(_inString);
    }

    public ASN1_OCTET(byte _tagOverride, byte[] _inString) {
        this(_tagOverride);
        setBytes(_inString);
    }

    @Override
    public byte[] getBytes() {
        // An unset value encodes as zero-length content instead of failing in encodeDer.
        if (theString == null)
            return new byte[0];
        else
            return theString;
    }

    @Override
    public void setBytes(byte[] _value) {
        // Keeps the caller's array itself, so later changes to that array show up in the encoding.
        theString = _value;
    }
}
