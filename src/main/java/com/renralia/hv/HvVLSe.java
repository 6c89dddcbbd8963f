package com.renralia.hv;

import com.renralia.hv.fpdata.A16RadixData;
import com.renralia.hv.fpdata.BignumRadixData;
import com.renralia.hv.fpdata.RadixData;

import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Format-preserving protection that embeds a numeric payload in the protected
 * string. The last protected character is replaced by a character from the
 * ciphertext-only subset (ciphertext alphabet minus plaintext alphabet),
 * which marks the end of the protected region; the other protected
 * characters are replaced by ciphertext characters.
 */
public class HvVLSe extends HV implements HvEmbedded {

	/**
	 * Logs each rejected input before throwing the matching HvException.
	 */
	private static final Logger log = LoggerFactory.getLogger(HvVLSe.class
			.getName());

	private Alphabet plain;
	private Alphabet cipher;
	private Alphabet cipherOnly;
	/**
	 * Set only by setLegacyAlphabets(); while null, the code point checks in both directions are
	 * skipped.
	 */
	private Alphabet supported;

	/**
	 * By default, characters outside the plaintext alphabet pass through unchanged.
	 */
	private boolean rejectChaff = false;
	private boolean rejectNetEmpty = false;

	/**
	 * Valid only below getRatio() for the string being protected, and below 2^32, the most
	 * unembed() reads back; protectInternal() enforces both.
	 */
	private long payloadToEmbed;
	private long requiredPayloadCapacity;

	public static HvVLSe create() throws HvException {
		return new HvVLSe();
	}

	/**
	 * Uses the legacy alphabets. The plaintext alphabet determines which
	 * characters within the input are candidates for concealment. At least two
	 * characters are required within the plaintext alphabet.
	 * <br>
	 * <br>
	 * The ciphertext alphabet determines what characters are used in the
	 * output. It must contain at least two characters, and at least two
	 * characters that are not in the plaintext alphabet.
	 * 
	 * @param plainAlphabet
	 *            the characters on the input that are candidates for
	 *            concealment
	 * @param cipherAlphabet
	 *            the symbols (in order) that will be used to build the
	 *            concealed result
	 * @throws HvException
	 *             if either alphabet, or the ciphertext-only subset, is too
	 *             small
	 */
	public void setLegacyAlphabets(String plainAlphabet, String cipherAlphabet)
			throws HvException {
		supported = Alphabet.supported;

		plain = Alphabet.parseLegacy(plainAlphabet);
		if (plain.radix < 2) {
			log.error("setLegacyAlphabets(): Plaintext alphabet must have at least two characters.");
			throw new HvException(HvErrorCodes.HV_ERR_INVALID_ALPHABET,
					"Plaintext alphabet must have at least two characters.");
		}

		cipher = Alphabet.parseLegacy(cipherAlphabet);
		if (cipher.radix < 2) {
			log.error("setLegacyAlphabets(): Ciphertext alphabet must have at least two characters.");
			throw new HvException(HvErrorCodes.HV_ERR_INVALID_ALPHABET,
					"Ciphertext alphabet must have at least two characters.");
		}

		// The end marker must be recognisable in protected output, so it is drawn from characters
		// that can never occur as plaintext.
		cipherOnly = cipher.subtract(plain);
		if (cipherOnly.radix < 2) {
			log.error("setLegacyAlphabets(): Ciphertext alphabet must have at least two characters not in plaintext alphabet.");
			throw new HvException(HvErrorCodes.HV_ERR_INVALID_ALPHABET,
					"Ciphertext alphabet must have at least two characters not in plaintext alphabet.");
		}
	}

	/**
	 * Rejects pass-through characters: with this set, every character of the
	 * input must be protectable, and on access the ciphertext-only character
	 * must be the last one of the input. Violations raise an error.
	 */
	public void setNoChaff() {
		this.rejectChaff = true;
	}

	/**
	 * Raises an error when the input contains no protectable characters. The
	 * default behavior is to return the input unchanged.
	 *
	 * @see #setNoChaff()
	 */
	public void rejectNetEmpty() {
		this.rejectNetEmpty = true;
	}

	/**
	 * Sets the value embedded in the protected string. Defaults to 0.
	 */
	@Override
	public void setEmbeddedPayload(long payloadAsLong) {
		payloadToEmbed = payloadAsLong;
	}

	/**
	 * Sets a payload capacity that the protected string must be able to hold.
	 * Protection fails if a positive capacity does not fit into the string.
	 *
	 * @param payloadAsLong
	 *            the required capacity; 0 or less disables the check
	 */
	public void setRequiredPayloadCapacity(long payloadAsLong) {

		requiredPayloadCapacity = payloadAsLong;
	}

	/**
	 * Per-call state. The domain getters cache on first use from charCount, so call them only
	 * after unembed() or extractPlain() has set it; a fresh context per call keeps caches from
	 * carrying over.
	 */
	class EmbedContext {
		HvVLSe parent;
		int charCount;
		int marker;

		BigInteger plainDomain;
		BigInteger cipherDomain;
		BigInteger ratio;

		EmbedContext(HvVLSe owner) {
			parent = owner;
		}

		/**
		 * Validates a protected string and splits its embedded value.
		 *
		 * @return null if the input has no ciphertext-only character,
		 *         otherwise the concealed data value and the payload.
		 * @throws HvException
		 *             when input is invalid.
		 */
		BigInteger[] unembed(char[] s) throws HvException {
			BigInteger v = null;
			// Starts at 1 to count the marker, so afterwards charCount equals the number of
			// protected positions, matching what extractPlain() counts.
			charCount = 1;

			// Scan backwards for the last ciphertext-only character.
			marker = s.length;
			int lastIndex;

			// Walks back over trailing pass-through characters. A plaintext character after the
			// marker throws, since protection would have replaced it; no ciphertext-only character
			// (including empty input) returns null.
			do {
				if (marker-- == 0)
					return null;

				if (supported != null && !supported.isMember(s[marker])) {
					log.error("unembed(): Input contains unsupported Unicode codepoint.");
					throw new HvException(HvErrorCodes.HV_ERR_UNSUPPORTED_CODE_POINT,
							"Input contains unsupported Unicode codepoint.");
				}
				if (plain.isMember(s[marker])) {
					log.error("unembed(): Last character is not in ciphertext-only subset.");
					throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT,
							"Last character is not in ciphertext-only subset.");
				}

			}
			while ((lastIndex = parent.cipherOnly.char2index(s[marker])) < 0);

			// Without chaff the ciphertext-only character must be the last one
			if (marker != s.length - 1 && parent.rejectChaff) {
				log.error("unembed(): Encountered pass-through character when none are allowed.");
				throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT,
						"Encountered pass-through character when none are allowed.");
			}

			// Collect the ciphertext digits in front of the marker.
			int[] cipherDigits = new int[marker];
			for (int i = 0; i < marker; i++) {
				int index = cipher.char2index(s[i]);
				if (index >= 0)
					cipherDigits[charCount++ - 1] = index;
				else {
					if (parent.rejectChaff) {
						log.error("unembed(): Encountered pass-through character when none are allowed.");
						throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT,
								"Encountered pass-through character when none are allowed.");
					}
					if (supported != null && !supported.isMember(s[i])) {
						log.error("unembed():Input contains unsupported Unicode codepoint.");
						throw new HvException(HvErrorCodes.HV_ERR_UNSUPPORTED_CODE_POINT,
								"Input contains unsupported Unicode codepoint.");
					}
					if (plain.isMember(s[i])) {
						log.error("unembed(): Plaintext-only character encountered in ciphertext.");
						throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT,
								"Plaintext-only character encountered in ciphertext.");
					}
				}
			}

			// Rebuild the full value and split it by the ratio into the
			// concealed data (quotient) and the payload (remainder).
			v = RadixData.A16ToBigInteger(cipherDigits, cipher.radix,
					charCount - 1);
			// Mixed radix: charCount-1 cipher digits, then the marker's index. Example: digits
			// 4,15,19 in radix 36 give 5743; 5743*26+3 = 149321.
			v = v.multiply(BigInteger.valueOf(cipherOnly.radix));
			v = v.add(BigInteger.valueOf(lastIndex));

			// Zero when the cipher domain is smaller than the plain domain, so no value could have
			// been embedded.
			if (getRatio().equals(BigInteger.ZERO)) {
				log.error("unembed(): Embedded VLS data in unused region.");
				throw new HvException(HvErrorCodes.HV_ERR_CORRUPTED_DATA,
						"Embedded VLS data in unused region.");
			}
			// With ratio 121, 149321 splits into concealed value 1234 and payload 7.
			BigInteger[] r = v.divideAndRemainder(getRatio());

			// The concealed data must lie within the plaintext domain
			if (r[0].compareTo(getPlainDomain()) >= 0) {
				log.error("unembed(): Embedded VLS data in unused region.");
				throw new HvException(HvErrorCodes.HV_ERR_CORRUPTED_DATA,
						"Embedded VLS data in unused region.");
			}
			// Payloads of more than 32 bits are rejected here.
			if (r[1].bitLength() > 32) {
				log.error("unembed(): Payload overflow: possible corrupted data input.");
				throw new HvException(HvErrorCodes.HV_ERR_CORRUPTED_DATA,
						"Payload overflow: possible corrupted data input.");
			}
			return r;
		}

		/*
		 * Validates a plaintext string and collects its plaintext digits,
		 * remembering the position of the last one in marker
		 */
		RadixData extractPlain(char[] in) throws HvException {
			int[] digits = new int[in.length];
			charCount = 0;

			for (int i = 0; i < in.length; i++) {
				char c = in[i];
				int idx = parent.plain.char2index(c);
				if (idx >= 0) {
					digits[charCount++] = idx;
					// Ends at the last plaintext character; left at 0 when there is none, so
					// callers test charCount first.
					marker = i;
				} else {
					if (parent.rejectChaff) {
						log.error("extractPlain(): Encountered pass-through character when none are allowed.");
						throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT,
								"Encountered pass-through character when none are allowed.");
					}
					if (parent.supported != null && !parent.supported.isMember(c)) {
						log.error("extractPlain(): Encountered pass-through character when none are allowed.");
						throw new HvException(HvErrorCodes.HV_ERR_UNSUPPORTED_CODE_POINT,
								"Input contains unsupported Unicode codepoint.");
					}
					if (parent.cipher.isMember(c)) {
						log.error("extractPlain(): Encountered pass-through character when none are allowed.");
						throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT,
								"Ciphertext-only character encountered in plaintext.");
					}
				}
			}

			return new A16RadixData(parent.plain.radix, digits,
					charCount);
		}

		BigInteger getPlainDomain() {
			if (plainDomain == null)
				plainDomain = BigInteger.valueOf(parent.plain.radix).pow(
						charCount);
			return plainDomain;
		}

		BigInteger getCipherDomain() {
			if (cipherDomain == null)
				cipherDomain = BigInteger.valueOf(parent.cipher.radix)
						.pow(charCount - 1).multiply(
								BigInteger.valueOf(parent.cipherOnly
										.radix));
			return cipherDomain;
		}

		/**
		 * Integer quotient: the number of payload values each data value can carry. Example:
		 * plaintext radix 10, cipher radix 36, 26 ciphertext-only characters and 4 positions give
		 * 36^3*26 = 1213056 over 10^4, so ratio 121 and payloads 0–120.
		 */
		BigInteger getRatio() {
			if (ratio == null)
				ratio = getCipherDomain().divide(getPlainDomain());
			return ratio;
		}
	}

	@Override
	public long getEmbeddedPayload(char[] s) throws HvException {
		EmbedContext ctx = new EmbedContext(this);
		BigInteger[] r = ctx.unembed(s);
		if (r == null) {
			if (rejectNetEmpty) {
				log.error("getEmbeddedPayload(): Input contains no protectable characters.");
				throw new HvException(HvErrorCodes.HV_ERR_NET_EMPTY,
						"Input contains no protectable characters.");
			}
			// -1 marks input with no ciphertext-only character.
			return -1;
		} else
			return r[1].longValue();
	}

	@Override
	protected boolean[] buildMask(char[] s) {
		boolean[] ret = new boolean[s.length];
		for (int i = 0; i < s.length; i++)
			ret[i] = plain.isMember(s[i]);
		return ret;
	}

	@Override
	protected char[] protectInternal(int flags, byte[] tweak, char[] s)
			throws HvException {
		EmbedContext ctx = new EmbedContext(this);
		// The extractPlain() function also takes care of validation
		RadixData data = ctx.extractPlain(s);

		if (ctx.charCount == 0) {
			if (rejectNetEmpty) {
				log.error("protectInternal(): Input contains no protectable characters.");
				throw new HvException(HvErrorCodes.HV_ERR_NET_EMPTY,
						"Input contains no protectable characters.");
			}
			return s;
		}

		// Only the plaintext digits are concealed; the payload is added to the concealed value
		// afterwards.
		data = (RadixData) concealer.conceal(null, tweak, data);
		BigInteger r = ctx.getRatio();

		// Check that the payload fits below the ratio, and below 2^32 when the ratio is wider
		if (r.bitLength() <= 32) {

			long ratio_w = r.longValue();
			// The payload must be below the ratio so that division on access returns the concealed
			// value unchanged.
			if (payloadToEmbed >= ratio_w) {
				log.error("protectInternal(): String too short to embed requested value.");
				throw new HvException(HvErrorCodes.HV_ERR_PAYLOAD_TOO_LARGE,
						"String too short to embed requested value.");
			}
			// Check for required payload capacity
			if (requiredPayloadCapacity > 0 && requiredPayloadCapacity >= ratio_w) {
				log.error("protectInternal(): String too short to embed required payload capacity.");
				throw new HvException(HvErrorCodes.HV_ERR_PAYLOAD_TOO_LARGE,
						"String too short to embed required payload capacity.");
			}
		} else if (payloadToEmbed >= (1L << 32) || requiredPayloadCapacity >= (1L << 32)) {
			log.error("protectInternal(): Payload or required payload capacity exceeds 32 bits.");
			throw new HvException(HvErrorCodes.HV_ERR_PAYLOAD_TOO_LARGE,
					"Payload or required payload capacity exceeds 32 bits.");
		}

		char[] ret = s.clone();

		// Combine the concealed data and the payload into one value.
		BigInteger v = data.getValue().multiply(r).add(
				BigInteger.valueOf(payloadToEmbed));

		// The lowest digit becomes the ciphertext-only character at the
		// position of the last plaintext character.
		BigInteger[] t = v.divideAndRemainder(BigInteger
				.valueOf(cipherOnly.radix));
		int i = ctx.marker;
		ret[i] = cipherOnly.index2char(t[1].intValue());

		// The rest fills the earlier plaintext positions with cipher digits.
		int[] cipherDigits = RadixData.bigIntegerToA16(t[0], cipher
				.radix, ctx.charCount - 1);
		// Fills right to left, skipping pass-through characters, so the last digit lands nearest
		// the marker, mirroring the left-to-right collection in unembed().
		for (int j = ctx.charCount - 1; i-- > 0;)
			if (plain.isMember(ret[i]))
				ret[i] = cipher.index2char(cipherDigits[--j]);

		return ret;
	}

	@Override
	protected char[] accessInternal(int flags, byte[] tweak,
			char[] s) throws HvException {
		EmbedContext ctx = new EmbedContext(this);
		BigInteger[] r = ctx.unembed(s);
		if (r == null) {
			if (rejectNetEmpty) {
				log.error("accessInternal(): Input contains no protectable characters.");
				throw new HvException(HvErrorCodes.HV_ERR_NET_EMPTY,
						"Input contains no protectable characters.");
			}
			return s;
		}

		RadixData data = new BignumRadixData(plain.radix, r[0],
				ctx.charCount);

		data = (RadixData) concealer.reveal(null, tweak, data);
		int j = ctx.charCount;
		int[] a16 = data.getValueA16();
		char[] ret = s.clone();

		int i = ctx.marker;
		// The marker position takes the last revealed digit; earlier ciphertext characters take
		// the rest, right to left.
		ret[i] = plain.index2char(a16[--j]);
		while (i-- > 0)
			if (cipher.isMember(ret[i]))
				ret[i] = plain.index2char(a16[--j]);

		return ret;
	}
}
