/*
 * Holds a Java String and converts it to and from UTF-8 bytes as the content of a UTF8String
 * element.
 */
package com.renralia.securedata.enterprise.internal.util.asn;

import java.io.UnsupportedEncodingException;

public class ASN1_UTF8 extends ASN1_Object {

    /**
     * Null after the no-argument constructor until setString or setBytes runs.
     */
    private String theString;

    public ASN1_UTF8() {
        this.tag = ASN1_Object.TagType.UTF8String.getValue();
    }

    public ASN1_UTF8(String _inString) {
        this.tag = ASN1_Object.TagType.UTF8String.getValue();
        setString(_inString);
    }

    @Override
    public byte[] getBytes() {
        try {
            // The Java platform always supports UTF-8, so in practice the catch branch is not
            // reached.
            return theString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

    }

    @Override
    public void setBytes(byte[] _value) {
        try {
            // "UTF8" is a standard alias of UTF-8, so decoding uses the same charset as getBytes.
            this.theString = new String(_value, "UTF8");
        } catch (UnsupportedEncodingException e) {
        }
    }

    public void setString(String _value) {
        theString = _value;
    }

    public String getString() {
        return theString;
    }

}
