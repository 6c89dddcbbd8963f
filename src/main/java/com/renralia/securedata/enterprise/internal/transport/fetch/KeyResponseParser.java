/*
 * Turns a key-response XML string into raw key bytes in three steps. The XML is parsed into a DOM,
 * the vs:response code is checked, and any code other than "100" becomes a KeyDownloadException
 * subtype. Next the base64 text of vs:symmetricKey or vs:privateKey is read. Finally that text is
 * decoded and a fixed DER layout is walked to copy out the key's content bytes. The XmlUtils
 * helper is a static field, so every instance shares it.
 */
package com.renralia.securedata.enterprise.internal.transport.fetch;

import com.renralia.securedata.enterprise.internal.transport.exception.KeyDownloadException;
import com.renralia.securedata.enterprise.internal.transport.exception.KeyFetchException;
import com.renralia.securedata.enterprise.internal.util.XmlUtils;
import com.renralia.securedata.enterprise.internal.util.common;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Parses a key-response XML response from the server and extracts either
 * the symmetric key or the IBE private key from it.  
 *
 *
 */
public class KeyResponseParser {
    private static final Logger log = LoggerFactory.getLogger(KeyResponseParser.class.getName());

    private static final String KEY_RESPONSE_CODE_OK = "100";
    private static final String TAG_RESPONSE = "vs:response";
    private static final String TAG_SYM_KEY = "vs:symmetricKey";
    private static final String TAG_PRIVATE_KEY = "vs:privateKey";
    private static final String TAG_CERT = "vs:cert";
    private static final String ATTR_CODE = "code";
    private static final String ATTR_MESSAGE = "message";

    /**
     * Static and non-final, so replacing it changes parsing for every instance at once.
     */
    protected static XmlUtils xmlUtils = new XmlUtils();

    /**
     * Parses a key-response XML response from a string and extracts the key bytes.
     * @param contents
     * @return the extracted key bytes
     * @throws KeyFetchException
     */
    public byte[] parseFromString(String contents) throws KeyFetchException  {
        Document dom;
        try {
            dom = xmlUtils.parseDocument(contents);
        } catch (Throwable e) {
            log.error("Failed to parse key response: {}", e);
            throw new KeyFetchException("Failed to parse key response", e);
        }
        return parseFromDom(dom);
    }

    private byte[] parseFromDom (Document dom) throws KeyFetchException {
        // The status check runs before any key lookup, so an error response surfaces as its coded
        // exception rather than as a missing-key failure.
        checkResponseCode(dom);

        return extractKeyBytesFromEncodedString(parseEncodedKey(dom));

    }



    /**
     * Checks the response code embedded in the key response.
     * If the code is anything but 100, then it throws a KeyDownloadException.
     *
     * @param dom The XML DOM of the key-response.
     * @throws KeyFetchException
     */
    private void checkResponseCode(Document dom) throws KeyFetchException {

        Element responseElement = xmlUtils.getFirstElement(dom, TAG_RESPONSE);

        // A document with no vs:response element skips the status check and goes straight to key
        // extraction.
        if (responseElement != null) {
            String responseCode = responseElement.getAttribute(ATTR_CODE);

            if (!KEY_RESPONSE_CODE_OK.equals(responseCode)) {
                log.error("Key reponse, failure status code from server: {}", responseCode);
                String responseMsg = responseElement.getAttribute(ATTR_MESSAGE);
                // fromResponse trims and parses the code string: 301 gives
                // KeyInvalidRequestException, 304 and 305 give KeyAuthenticationException, and any
                // other number gives a plain KeyDownloadException.
                throw KeyDownloadException.fromResponse(responseCode, responseMsg);
            }
        }
    }

    /**
     * Returns the key string (either symmetric or private key).
     *
     * @return key The key string.
     */
    private String parseEncodedKey(Document dom) throws KeyFetchException {
        String encodedKey = null ;
        Element keyElement = null;
        keyElement = xmlUtils.getFirstElement(dom, TAG_SYM_KEY);
        if (keyElement != null) {
            encodedKey = xmlUtils.getEnclosedText(keyElement);
        }

        // This lookup runs even after a symmetric key was found, so when both elements exist the
        // private key's text wins.
        keyElement = xmlUtils.getFirstElement(dom, TAG_PRIVATE_KEY);
        if (keyElement != null) {
            encodedKey = xmlUtils.getEnclosedText(keyElement);
        }

        if (encodedKey == null) {
            log.error("Failed to parse key response");
            throw new KeyFetchException("Failed to parse key response");
        }

        return encodedKey;
    }

    /**
     * Returns the size of an item's header, assuming a one-byte tag: 2 in short form, or 2 plus
     * the count of extra length bytes in long form (length byte 0x82 gives 4).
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
     * Reads the item's content length: short form uses the length byte directly (0..127), while
     * long form reads its low 7 bits as a byte count and then that many big-endian bytes (82 01 0A
     * gives 266).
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

    /**
     * Enters the outer and inner sequence headers without skipping their contents, skips the OID's
     * header and body, and then copies the next item's content. Example: 30 82 01 0A (4), 30 2F
     * (2), 06 0B (2+11), 04 20 (2) gives offset 21, and 32 key bytes are copied.
     */
    private byte[] extractKeyBytesFromEncodedString(String encodedString) {
        byte[] keyData = common.base64decode(encodedString);

        int offset = 0;
        offset += enterDERItem(keyData, offset);
        offset += enterDERItem(keyData, offset);

        int oidLen = getDERItemLength(keyData, offset);
        offset += enterDERItem(keyData, offset); // OID
        offset += oidLen;

        int keyLen = getDERItemLength(keyData, offset);
        offset += enterDERItem(keyData, offset);

        // Arrays.copyOfRange pads with zeros when offset + keyLen runs past the decoded data.
        return Arrays.copyOfRange(keyData, offset, offset + keyLen);

    }

    /**
     * A standalone demo that parses an embedded response with code 100 and prints the key length;
     * any exception is only printed.
     */
    public static void main(String[] args) {
        String keyResponseXml =
                "<vs:response xmlns:vs=\"http://www.renralia.com/xmlns/vspv1\" code=\"100\" message=\"Symmetric Key Follows\">\n" +
                "<vs:header></vs:header>\n" +
                "<vs:body>\n" +
                "<vs:symmetricKey>MIGQMC8GC2CGSAGG/R4BAgYBBCBIXk1B7SdiqXH3yBqOrI6SnTSoiMJ0O879FH9FekEazDBdDA9zZGF0ZXN0LmpvZS5pbnQCBFVmUTkGCmCGSAGG/R4CAQIEODA2DA10ZXN0QHRlc3QuaW50GA8yMDA3MDEwMTAwMDAwMFoMBGRhdGEGCmCGSAGG/R4EAQcCAgEA</vs:symmetricKey>\n" +
                "</vs:body></vs:response>";

        KeyResponseParser parser = new KeyResponseParser();

        try {
            byte[] keyBytes = parser.parseFromString(keyResponseXml);

            // The bit count is simply the byte length times 8.
            System.out.println("key bytes length: " + keyBytes.length + " bytes (" + (keyBytes.length * 8) + " bits)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
