package com.renralia.securedata.enterprise.internal.transport.fetch;

import com.renralia.securedata.enterprise.internal.util.common;

import java.util.Arrays;

/**
 * Parses the Key portion of a key-response from a byte array.
 *
 */
class KeyDecoder {

    /**
     * Extracts the ECDH or symmetric key bytes from a base64 encoded key such as the server provides in key responses.
     *
     * @param encodedKey
     * @return the extracted key bytes
     */
    public byte[] extractKeyBytes( String encodedKey ) {
    	// The method walks a fixed DER layout. It enters the outer and inner headers, skips the
    	// OID item whole, and returns the contents of the next item. Tags are not checked.
    	byte[] keyData = common.base64decode(encodedKey);
    	
        int offset = 0;
        offset += enterDERItem(keyData, offset);
        offset += enterDERItem(keyData, offset);

        int oidLen = getDERItemLength(keyData, offset);
        offset += enterDERItem(keyData, offset); // OID
        // enterDERItem only moves past an item's header, so the OID contents are skipped
        // separately.
        offset += oidLen;

        int keyLen = getDERItemLength(keyData, offset);
        offset += enterDERItem(keyData, offset);

        return Arrays.copyOfRange(keyData, offset, offset + keyLen);

    }

    /**
     * Returns the header size: the tag byte, the length byte, and any long-form length bytes. A
     * length byte of 0x81 gives 3, and 0x20 gives 2.
     */
    private int enterDERItem(byte[] buf, int offset) {
        byte lengthByte = buf[offset + 1];
        if ( ( lengthByte & 0x80) != 0) {
            // don’t be fooled, de facto “DER” in ASN’s original sense does allow this
            return 2 + (lengthByte & 0x7F);
        } else {
            return 2;
        }
    }

    /**
     * Decodes the length field. Short form 0x20 means 32. Long form 0x82 0x01 0x00 means 256.
     */
    private int getDERItemLength(byte[] buf, int offset) {
            int length = 0;
            offset++;
            byte lengthByte = buf[offset];
            if ((lengthByte & 0x80) == 0) {
                length = lengthByte;
            } else {
                int numberOfDigits = buf[offset] & 0x7f;
                offset++;
                for (length = 0; numberOfDigits > 0; offset++, numberOfDigits--) {
                    length = length * 256 + (buf[offset] & 0xff);
                }
            }

            return length;
    }

}
