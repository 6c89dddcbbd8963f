/*
 * Base for the ASN.1 types in this package, where each subclass supplies only its content octets
 * through getBytes and setBytes. encodeDer wraps those octets in a one-byte tag and a DER length.
 * parseDER reads one tag-length-value element from a DerWalker, checks that the tag byte matches
 * this object's tag, and passes the content to setBytes. Because the walker's pointer is shared, a
 * caller can decode several elements from one buffer one after another.
 */
package com.renralia.securedata.enterprise.internal.util.asn;

import java.util.HashMap;
import java.util.Map;

public abstract class ASN1_Object {

    /**
     * decodeDerLength rejects any decoded length above this limit.
     */
    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;
    public static final byte Constructed = 0x20; // bit 6 (0 - primitive, 1- constructed)
    /**
     * Holds the whole identifier byte, including the class and constructed bits; decoding compares
     * it byte for byte, so only single-byte tags are handled.
     */
    protected byte tag;

    public byte getTag() {
        return tag;
    }

    /**
     * Returns the content octets only, without tag or length.
     */
    public abstract byte[] getBytes() throws ASN1_Exception;

    public abstract void setBytes(byte[] _value) throws ASN1_Exception;

    public ASN1_Object() {

    }

    public ASN1_Object(byte _tagOverride) {
        tag = _tagOverride;
    }

    /**
     * Moves the caller's walker past one element, which lets ASN1_SEQUENCE decode its children one
     * after another.
     */
    public void parseDER(DerWalker _dw) throws ASN1_Exception {
        decodeDer(_dw);
    }

    /**
     * Starts reading at offset 0 and decodes only the first element; any bytes after it are
     * ignored.
     */
    public void parseDER(byte[] _dataIn) throws ASN1_Exception {
        DerWalker derWalker = new DerWalker();
        derWalker.data = _dataIn;
        derWalker.pointer = 0;
        decodeDer(derWalker);
    }

    public enum TagClass {
        Universal((byte) 0x00), Application((byte) 0x40), ContextSpecific((byte) 0x80), Private((byte) 0xc0);

        private byte tag;
        private static final Map<Byte, TagClass> lookup = new HashMap<>();

        static {
            for (TagClass tagClass : TagClass.values()) {
                lookup.put(tagClass.getValue(), tagClass);
            }
        }

        TagClass(Byte _tagByte) {
            tag = _tagByte;
        }

        public Byte getValue() {
            return tag;
        }

        /**
         * Keeps the top two bits, so 0xA0 maps to 0x80 and returns ContextSpecific.
         */
        public static TagClass get(Byte _tc) {
            return lookup.get((byte) (_tc & (byte) 0xc0));
        }
    }

    public enum TagType {
        BOOLEAN((byte) 0x01), INTEGER((byte) 0x02), BIT_STRING((byte) 0x03), OCTET_STRING((byte) 0x04), NULL(
                (byte) 0x05), OBJECT_IDENTIFIER((byte) 0x06), ObjectDescriptor(
                (byte) 0x07), EXTERNAL((byte) 0x08), REAL((byte) 0x09), ENUMERATED((byte) 0x0a), EMBEDDED_PDV(
                (byte) 0x0b), UTF8String((byte) 0x0c), RELATIVE_OID((byte) 0x0d), SEQUENCE((byte) 0x10), SET(
                (byte) 0x11), NumericString((byte) 0x12), PrintableString((byte) 0x13), T61String((byte) 0x14), IA5String(
                (byte) 0x16), UTCTime((byte) 0x17), GeneralizedTime((byte) 0x18), CHARACTER_STRING((byte) 0x1d), HighTagNumberForm(
                (byte) 0x1f);

        private byte tag;
        private static final Map<Byte, TagType> lookup = new HashMap<>();

        static {
            for (TagType tt : TagType.values()) {
                lookup.put(tt.getValue(), tt);
            }
        }

        TagType(Byte _tagByte) {
            tag = _tagByte;
        }

        public Byte getValue() {
            return tag;
        }

        public static TagType get(Byte _tt) {
            // Keeps the low five bits, so 0x30 maps to 0x10 and returns SEQUENCE; a tag number not
            // in the table returns null.
            return lookup.get((byte) (_tt & (byte) 0x1f));
        }
    }

    /**
     * A non-static inner class, so creating one needs an enclosing ASN1_Object instance; data and
     * pointer are shared by every decode that uses it.
     */
    public class DerWalker {
        public byte[] data;
        public int pointer;
    }

    /**
     * For example, three content bytes become the tag, the length byte 0x03 and those three bytes,
     * five bytes in all.
     */
    public byte[] encodeDer() throws ASN1_Exception {
        byte[] data = getBytes();
        byte[] encodedLen = encodeDerLength(data.length);
        int total = 1 + encodedLen.length + data.length;
        byte[] ret = new byte[total];
        ret[0] = getTag();
        System.arraycopy(encodedLen, 0, ret, 1, encodedLen.length);
        System.arraycopy(data, 0, ret, 1 + encodedLen.length, data.length);
        return ret;
    }

    private void decodeDer(DerWalker dw) throws ASN1_Exception {
        int size = 0;

        // Requires at least a tag byte and one length byte; this also means the short-form branch
        // of decodeDerLength can read its byte without a bounds check.
        if (dw.pointer + 2 > dw.data.length) {
            throw new ASN1_Exception("Not enough Bytes for DER decode.");
        }

        // if the tag does not match the tag we are looking to decode throw error.
        if (this.tag != dw.data[dw.pointer++]) {
            // The pointer has already moved past the tag when this exception is thrown.
            throw new ASN1_Exception("Incorrect tag type on DER Decode.");
        }

        size = decodeDerLength(dw);

        // Written as a subtraction so that pointer + size cannot overflow an int.
        if (size > dw.data.length - dw.pointer) {
            throw new ASN1_Exception("Not enough Bytes for DER decode.");
        }

        byte[] data = new byte[size];

        System.arraycopy(dw.data, dw.pointer, data, 0, size);
        dw.pointer += size;

        setBytes(data);
    }

    /**
     * A first byte below 0x80 is the length itself, 0x81 to 0x84 gives the count of big-endian
     * length bytes that follow, 0x80 (indefinite length) is rejected, and counts above four are
     * rejected; for example 0x82 0x01 0x00 gives 256.
     */
    private static int decodeDerLength(DerWalker dw) throws ASN1_Exception {
        // A long, so four length bytes with the top bit set stay positive and fail the check below.
        long size = 0;
        if ((dw.data[dw.pointer] & 0xFF) < 0x80) // short form
            size = dw.data[dw.pointer++];
        else if ((dw.data[dw.pointer] & 0xFF) > 0x80) { // long form maximum 4 octets
            int sizeOfSize = (dw.data[dw.pointer++] & 0x7F);
            if (sizeOfSize > 4) // using too big of array
                throw new ASN1_Exception("Data too large for JVM");
            if (dw.pointer + sizeOfSize > dw.data.length) {
                throw new ASN1_Exception("Not enough Bytes for DER decode.");
            }
            while (sizeOfSize > 0) {
                size = (size * 256) + (dw.data[dw.pointer++] & 0xFF);
                sizeOfSize--;
            }
        } else // indefinite length form
            throw new ASN1_Exception("Variable length data not supported by this DER decoder.");

        // can't get more than the max array size due to array indexing with an integer in Java
        if (size > MAX_ARRAY_SIZE)
            throw new ASN1_Exception("Data too large for JVM");

        // The limit check above keeps this cast within int range.
        return (int) size;
    }

    /**
     * Lengths up to 127 take one byte; larger lengths are collected lowest byte first, given a
     * 0x80|count prefix and reversed, so 300 (0x12C) becomes 0x82 0x01 0x2C.
     */
    private static byte[] encodeDerLength(int size) {
        byte[] ret;
        byte[] gather = new byte[10];
        int index = 0;

        // checking size of length field -- (long form)
        if (size > 0x7F) {
            while (size > 0) {
                gather[index++] = (byte) (size & 0xFF);
                size /= 256;
            }

            // once more for the size of the size field
            gather[index] = (byte) (0x80 | index);
        } else {
            // short form
            gather[index] = (byte) size;
        }

        ret = new byte[index + 1];
        for (int idx = 0; idx <= index; idx++) {
            ret[idx] = gather[index - idx];
        }

        return ret;
    }
}
