/*
 * Represents a constructed SEQUENCE whose content is the DER encodings of its children placed one
 * after another in the order they were added. Decoding does not discover children on its own: the
 * caller must first add template objects with the expected tags, and setBytes then fills each one
 * in list order from a single shared walker.
 */
package com.renralia.securedata.enterprise.internal.util.asn;

import java.util.ArrayList;

public class ASN1_SEQUENCE extends ASN1_Object {

    private ArrayList<ASN1_Object> theSequence;

    public ASN1_SEQUENCE() {
        theSequence = new ArrayList<>();
        // SEQUENCE with the constructed bit set, 0x10|0x20 = 0x30.
        this.tag = (byte) (ASN1_Object.TagType.SEQUENCE.getValue() | ASN1_Object.Constructed);
    }

    /**
     * The override byte is used as given, so the caller must include the constructed bit if it is
     * wanted.
     */
    public ASN1_SEQUENCE(byte tagOverride) {
        super(tagOverride);
        theSequence = new ArrayList<>();
    }

    @Override
    public byte[] getBytes() throws ASN1_Exception {
        // Encodes each child first to get the total size, then copies the encodings into one
        // array.
        int index = 0;
        int totalSize = 0;
        byte[][] theChildren = new byte[theSequence.size()][];
        for (int idx = 0; idx < theSequence.size(); idx++) {
            theChildren[idx] = theSequence.get(idx).encodeDer();
            totalSize += theChildren[idx].length;
        }
        byte[] value = new byte[totalSize];
        for (int idx = 0; idx < theSequence.size(); idx++) {
            System.arraycopy(theChildren[idx], 0, value, index, theChildren[idx].length);
            index += theChildren[idx].length;
        }

        return value;
    }

    @Override
    public void setBytes(byte[] _value) throws ASN1_Exception {
        // Each pre-added child must match the next tag in order or decoding throws; any bytes left
        // after the last child are ignored, and an empty list reads nothing.
        DerWalker dw = new DerWalker();
        dw.data = _value;
        dw.pointer = 0;
        for (int idx = 0; idx < theSequence.size(); idx++) {
            theSequence.get(idx).parseDER(dw);
        }
    }

    public void add(ASN1_Object child) {
        // The order in which children are added is the order used for both encoding and decoding.
        theSequence.add(child);
    }
}
