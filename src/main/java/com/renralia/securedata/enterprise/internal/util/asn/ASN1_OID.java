/*
 * Converts a dotted object identifier such as "1.2.840" into DER content bytes, and converts those
 * bytes back into dotted text.
 */
package com.renralia.securedata.enterprise.internal.util.asn;

public class ASN1_OID extends ASN1_Object {

    private byte[] theOID;

    public ASN1_OID() {
        this.tag = ASN1_Object.TagType.OBJECT_IDENTIFIER.getValue();
    }

    public ASN1_OID(String oidIN) throws ASN1_Exception {
        this.tag = ASN1_Object.TagType.OBJECT_IDENTIFIER.getValue();
        setOID(oidIN);
    }

    @Override
    public byte[] getBytes() {
        return theOID;
    }

    @Override
    public void setBytes(byte[] _value) {
        theOID = _value;
    }

    /**
     * The text needs at least two numeric components; a non-numeric component makes Long.parseLong
     * throw NumberFormatException.
     */
    public void setOID(String _oidIn) throws ASN1_Exception {
        // parse the object identifier
        String[] s = _oidIn.split("\\.");
        long[] n = new long[s.length];
        int i, j = 0;

        for (i = 0; i < s.length; i++) {
            n[i] = Long.parseLong(s[i]);
        }

        // determine length of encoded OID (every component takes at least one byte)
        int encodedLen = 1;
        // Counts the 7-bit groups of each component from the third one onward; for 840, shifting
        // gives 6 and then 0, so it takes two bytes.
        for (i = 2; i < n.length; i++) {
            long x = n[i];
            do {
                encodedLen++;
                x >>= 7;
            } while (x > 0);
        }

        byte[] value = new byte[encodedLen];

        // put first two parts into first byte of value
        value[j++] = (byte) ((40 * n[0]) + n[1]);

        // convert remaining numbers to 7-bit values
        i = 2;
        // Ten slots cover a 63-bit positive long, which needs at most nine 7-bit groups.
        byte[] tempArray = new byte[10];
        while (i < n.length) {
            // handle numbers that fit into a single byte
            if (n[i] < 128) {
                value[j++] = (byte) n[i];
            } else {
                int tempIndex = 0;
                // Collects groups from the lowest upward and sets the continuation bit on every
                // group except the lowest; 840 (0x348) yields 0x48 and then 0x86.
                while (n[i] > 0) {
                    tempArray[tempIndex] = (byte) (n[i] & 0x7f);
                    if (tempIndex > 0) {
                        tempArray[tempIndex] |= 0x80;
                    }
                    tempIndex++;
                    n[i] >>= 7;
                }
                // put the bytes in correct order into value
                while (tempIndex > 0) {
                    // Writes the groups back highest first, so 840 is emitted as 0x86 0x48.
                    value[j++] = tempArray[--tempIndex];
                }
            }
            i++;
        }
        theOID = value;
    }

    /**
     * Requires theOID to be set; the first byte is split by /40 and %40, so 42 becomes "1.2".
     */
    public String getOID() {
        StringBuilder return_value = new StringBuilder();
        long value = theOID[0] / 40;
        return_value.append(value);
        value = theOID[0] % 40;
        return_value.append(".").append(value);
        value = 0;
        for (int idx = 1; idx < theOID.length; idx++) {
            // Each byte adds seven bits, and a byte without the top bit ends a component; 0x86
            // 0x48 gives 6*128+72 = 840.
            value <<= 7;
            value += (theOID[idx] & 0x7f);
            if ((theOID[idx] & 0x80) == 0) {
                return_value.append(".").append(value);
                value = 0;
            }
        }
        return return_value.toString();
    }

}
