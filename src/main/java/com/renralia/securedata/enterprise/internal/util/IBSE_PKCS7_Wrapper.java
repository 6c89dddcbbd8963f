package com.renralia.securedata.enterprise.internal.util;

import com.renralia.securedata.enterprise.internal.identity.Algorithm;
import com.renralia.securedata.enterprise.internal.identity.ApplicationIdentity;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_Exception;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_INTEGER;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_OCTET;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_OID;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_SEQUENCE;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_UTF8;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container of AES ciphertext, a DER in the shape of a CMS EncryptedData:
 * <pre>
 * SEQUENCE {                                 -- ContentInfo
 *   OID 1.2.840.113549.1.7.6                 -- encryptedData
 *   [0] {
 *     SEQUENCE {                             -- EncryptedData
 *       INTEGER 2
 *       SEQUENCE {                           -- EncryptedContentInfo
 *         OID 1.2.840.113549.1.7.1           -- data
 *         SEQUENCE { OID algorithm, OCTET STRING iv (CBC only) }
 *         [0] IMPLICIT OCTET STRING ciphertext
 *       }
 *       [1] IMPLICIT SET {                   -- unprotected attributes
 *         SEQUENCE { OID full identity, SET { UTF8String fullIdentity } }
 *       }
 *     }
 *   }
 * }
 * </pre>
 * The full identity is the one of {@link ApplicationIdentity#buildFullIdentity()}, so the reader
 * can build the identity, and fetch its key, again.
 */
public class IBSE_PKCS7_Wrapper {

	private static final Logger log = LoggerFactory.getLogger(IBSE_PKCS7_Wrapper.class.getName());

	private static final String OID_ENCRYPTED_DATA = "1.2.840.113549.1.7.6";
	private static final String OID_DATA = "1.2.840.113549.1.7.1";
	/**
	 * Our own OID, not a registered value: a sub-arc of the application identity type OID that
	 * ApplicationIdentity.getEncodedIdentity uses, under the library's private arc.
	 */
	private static final String OID_FULL_IDENTITY = "2.16.840.1.114334.2.1.2.1";

	// CMS EncryptedData is version 2 when it carries unprotected attributes
	private static final int VERSION = 2;

	private static final byte EXPLICIT_0_TAG = (byte) 0xA0;
	private static final byte IMPLICIT_0_TAG = (byte) 0x80;
	private static final byte IMPLICIT_1_SET_TAG = (byte) 0xA1;
	private static final byte SET_TAG = (byte) 0x31;

	/**
	 * The AES modes and key sizes a wrapper can carry, each with the algorithm OID written into
	 * the DER.
	 */
	public enum IbseAlgorithm {
		// @formatter:off
		AES_CBC_128("2.16.840.1.101.3.4.1.2", Algorithm.AES_CBC, 128),
		AES_CBC_192("2.16.840.1.101.3.4.1.22", Algorithm.AES_CBC, 192),
		AES_CBC_256("2.16.840.1.101.3.4.1.42", Algorithm.AES_CBC, 256),
		// EME* has no registered OIDs: these are our own, sub-arcs of the AES-EMES OID in
		// Algorithm, under the library's private arc, ending in the key size.
		AES_EMES_128("2.16.840.1.114334.4.1.4.128", Algorithm.AES_EMEStar, 128),
		AES_EMES_192("2.16.840.1.114334.4.1.4.192", Algorithm.AES_EMEStar, 192),
		AES_EMES_256("2.16.840.1.114334.4.1.4.256", Algorithm.AES_EMEStar, 256);
		// @formatter:on

		private final String oid;
		private final Algorithm algorithm;
		private final int keySize;

		IbseAlgorithm(String oid, Algorithm algorithm, int keySize) {
			this.oid = oid;
			this.algorithm = algorithm;
			this.keySize = keySize;
		}

		public Algorithm getAlgorithm() {
			return algorithm;
		}

		/**
		 * @throws IllegalArgumentException if no constant has this algorithm and key size
		 */
		public static IbseAlgorithm find(Algorithm algorithm, int keySize) {
			for (IbseAlgorithm alg : values()) {
				if (alg.algorithm == algorithm && alg.keySize == keySize) {
					return alg;
				}
			}
			throw new IllegalArgumentException("No AES wrapper algorithm for " + algorithm + " " + keySize);
		}
	}

	private final String fullIdentity;
	private final IbseAlgorithm algoritm;
	private final byte[] iv;
	private final byte[] encryptedData;

	/**
	 * @param identity      identity of the key that encrypted the data
	 * @param iv            the IV, or null for a mode without one (EME*)
	 * @param encryptedData the ciphertext
	 */
	public IBSE_PKCS7_Wrapper(ApplicationIdentity identity, byte[] iv, byte[] encryptedData) {
		this.fullIdentity = identity.buildFullIdentity();
		this.algoritm = IbseAlgorithm.find(identity.getAlgorithm(), identity.getKeySize());
		this.iv = iv;
		this.encryptedData = encryptedData;
	}

	/**
	 * Parses the DER written by {@link #getBytes()}. The IV is read for CBC only.
	 *
	 * @param encoded the DER
	 * @throws VeInternalException if the bytes are not such a DER
	 */
	public IBSE_PKCS7_Wrapper(byte[] encoded) throws VeInternalException {
		ASN1_OID contentType = new ASN1_OID();
		ASN1_OID algorithmOid = new ASN1_OID();
		ASN1_OCTET data = new ASN1_OCTET(IMPLICIT_0_TAG);
		ASN1_UTF8 identity = new ASN1_UTF8();

		// The sequences read only the children they hold, so this pass skips an IV.
		layout(contentType, algorithmOid, null, data, identity).parseDER(encoded);
		if (!OID_ENCRYPTED_DATA.equals(contentType.getOID())) {
			log.error("Not an encryptedData content type: {}", contentType.getOID());
			throw new VeDataException("Not an encryptedData content type", VtErrCodes.ERROR_CORRUPTED_DATA);
		}
		IbseAlgorithm alg = null;
		for (IbseAlgorithm a : IbseAlgorithm.values()) {
			if (a.oid.equals(algorithmOid.getOID())) {
				alg = a;
				break;
			}
		}
		if (alg == null) {
			log.error("Unknown AES algorithm OID: {}", algorithmOid.getOID());
			throw new VeDataException("Unknown AES algorithm OID", VtErrCodes.ERROR_CORRUPTED_DATA);
		}
		byte[] ivBytes = null;
		if (alg.algorithm == Algorithm.AES_CBC) {
			ASN1_OCTET ivOctet = new ASN1_OCTET();
			layout(contentType, algorithmOid, ivOctet, data, identity).parseDER(encoded);
			ivBytes = ivOctet.getBytes();
		}

		this.fullIdentity = identity.getString();
		this.algoritm = alg;
		this.iv = ivBytes;
		this.encryptedData = data.getBytes();
	}

	/**
	 * Lays out the DER around the given elements. The same tree encodes (elements set) and decodes
	 * (elements empty, each filled by the parse).
	 */
	private static ASN1_SEQUENCE layout(ASN1_OID contentType, ASN1_OID algorithmOid, ASN1_OCTET ivOrNull,
			ASN1_OCTET data, ASN1_UTF8 identity) throws ASN1_Exception {
		ASN1_SEQUENCE algorithmId = new ASN1_SEQUENCE();
		algorithmId.add(algorithmOid);
		if (ivOrNull != null) {
			algorithmId.add(ivOrNull);
		}

		ASN1_SEQUENCE contentInfo = new ASN1_SEQUENCE();
		contentInfo.add(new ASN1_OID(OID_DATA));
		contentInfo.add(algorithmId);
		contentInfo.add(data);

		ASN1_SEQUENCE values = new ASN1_SEQUENCE(SET_TAG);
		values.add(identity);
		ASN1_SEQUENCE attribute = new ASN1_SEQUENCE();
		attribute.add(new ASN1_OID(OID_FULL_IDENTITY));
		attribute.add(values);
		ASN1_SEQUENCE attributes = new ASN1_SEQUENCE(IMPLICIT_1_SET_TAG);
		attributes.add(attribute);

		ASN1_SEQUENCE encryptedData = new ASN1_SEQUENCE();
		encryptedData.add(new ASN1_INTEGER(VERSION));
		encryptedData.add(contentInfo);
		encryptedData.add(attributes);

		ASN1_SEQUENCE content = new ASN1_SEQUENCE(EXPLICIT_0_TAG);
		content.add(encryptedData);

		ASN1_SEQUENCE top = new ASN1_SEQUENCE();
		top.add(contentType);
		top.add(content);
		return top;
	}

	/**
	 * @return the DER of this wrapper
	 * @throws ASN1_Exception if it cannot be encoded
	 */
	public byte[] getBytes() throws ASN1_Exception {
		return layout(new ASN1_OID(OID_ENCRYPTED_DATA), new ASN1_OID(algoritm.oid),
				iv == null ? null : new ASN1_OCTET(iv), new ASN1_OCTET(IMPLICIT_0_TAG, encryptedData),
				new ASN1_UTF8(fullIdentity)).encodeDer();
	}

	public String getFullIdentity() {
		return fullIdentity;
	}

	public IbseAlgorithm getAlgoritm() {
		return algoritm;
	}

	/**
	 * @return the IV, or null when there is none
	 */
	public byte[] getIv() {
		return iv;
	}

	public byte[] getEncryptedData() {
		return encryptedData;
	}
}
