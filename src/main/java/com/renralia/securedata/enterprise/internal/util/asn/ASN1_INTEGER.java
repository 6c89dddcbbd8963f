/*
 * Wraps an ASN.1 INTEGER in a BigInteger, whose two's-complement big-endian byte form serves
 * directly as the DER content octets in both directions.
 */
package com.renralia.securedata.enterprise.internal.util.asn;

import java.math.BigInteger;

public class ASN1_INTEGER extends ASN1_Object {

    /**
     * Null after the no-argument constructor until a setter or setBytes runs.
     */
    private BigInteger theInteger;

    public ASN1_INTEGER() {
        this.tag = ASN1_Object.TagType.INTEGER.getValue();
    }

    public ASN1_INTEGER(int _value) {
        this.tag = ASN1_Object.TagType.INTEGER.getValue();
        setInt(_value);
    }

    public ASN1_INTEGER(long _value) {
        this.tag = ASN1_Object.TagType.INTEGER.getValue();
        setLong(_value);
    }

    public ASN1_INTEGER(BigInteger _bigInt) {
        this.tag = ASN1_Object.TagType.INTEGER.getValue();
        setBigInteger(_bigInt);
    }

    @Override
    public byte[] getBytes() {
        // Uses the minimal signed form, so 127 gives {0x7F}, 128 gives {0x00, 0x80} because 0x80
        // alone would read as negative, and -1 gives {0xFF}.
        return theInteger.toByteArray();
    }

    @Override
    public void setBytes(byte[] _value) {
        // An empty array makes the BigInteger constructor throw NumberFormatException.
        theInteger = new BigInteger(_value);
    }

    public void setInt(int value) {
        theInteger = BigInteger.valueOf(value);
    }

    public void setLong(long value) {
        theInteger = BigInteger.valueOf(value);
    }

    public void setBigInteger(BigInteger value) {
        theInteger = value;
    }

    /**
     * intValue keeps only the low 32 bits, so a larger value wraps without any error.
     */
    public int getInt() {
        return theInteger.intValue();
    }

    public long getLong() {
        return theInteger.longValue();
    }

    public BigInteger getBigInteger() {
        return theInteger;
    }
}
