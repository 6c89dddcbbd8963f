/*
 * Regression tests for single engine cases: Base32768 decoding, date layouts and masks,
 * length-dependent clear digits, the 32-bit embedding payload limit and the length of a combined
 * multi-tweak.
 */
package com.renralia.hv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renralia.hv.concealer.MultiTweak;

import org.junit.jupiter.api.Test;

class HvEngineTest {

	/**
	 * One 32-byte key for every test; the tests check round trips, formats and failures rather
	 * than particular ciphertexts.
	 */
	private static final byte[] KEY = new byte[32];

	@Test
	void base32768RejectsCharactersOutsideItsBlocks() {
		// past the last block, and in the gap after the first one
		assertThrows(HvException.class, () -> Base32768.decode(new char[] { '\ua860', '\u04a0' }));
		assertThrows(HvException.class, () -> Base32768.decode(new char[] { '\u04c0', '\u04a0' }));
	}

	@Test
	void dateLayoutWithHH24BeforeATwoDigitYear() throws HvException {
		HvDate hv = HvDate.create(1950, 2049);
		hv.setLayout("DD/MM HH24:MI YY");
		hv.concealFPE2(KEY);
		String cipher = hv.protect(0, null, "05/06 13:45 99");
		assertEquals("05/06 13:45 99", hv.access(0, null, cipher));
	}

	@Test
	void dateMaskFollowsTrailingSpacesAndOneDigitFields() throws HvException {
		HvDate hv = HvDate.create(1900, 2099);
		hv.setLayout("YYYY-MM-DD");
		// Digits become '*' and separators stay; with 2 as the third argument the last two digits
		// stay clear, and the trailing space is kept.
		assertEquals("****-**-06 ", hv.applyCustomMask('*', 0, 2, "2020-05-06 "));
		assertEquals("****-*-*", hv.applyCustomMask('*', 0, 0, "2020-5-6"));
	}

	@Test
	void decimalKeepsDefaultClearDigitsBelowTheLengthSpecificRange() throws HvException {
		HvDecimal hv = HvDecimal.create();
		hv.setClearDigits(2, 2);
		hv.setLengthSpecificClearDigits(16, 6, 4);
		hv.concealFPE2(KEY);
		// The 10 digits are fewer than the length 16 of the specific setting, so the default 2
		// clear digits at each end apply: 12 and 90.
		String cipher = hv.protect(0, null, "1234567890");
		assertTrue(cipher.startsWith("12") && cipher.endsWith("90"), cipher);
	}

	@Test
	void embeddingRejectsAPayloadOf32BitsOrMore() throws HvException {
		HvCCEmbedded cc = HvCCEmbedded.create();
		// 1L << 32 is 4294967296, one more than the largest unsigned 32-bit value, so protect must
		// throw.
		cc.setEmbeddedPayload(1L << 32);
		cc.concealFPE2(KEY);
		assertThrows(HvException.class, () -> cc.protect(0, null, "12345678901234567890"));

		HvVLSe vls = HvVLSe.create();
		vls.setLegacyAlphabets("0-9", "0-9A-Z");
		vls.setEmbeddedPayload(1L << 32);
		vls.concealFPE2(KEY);
		assertThrows(HvException.class, () -> vls.protect(0, null, "12345678901234567890"));
	}

	@Test
	void multiTweakOfWhole32ByteChunksHasNoStrayByte() {
		// A 32-byte external tweak and no internal one combine to 33 bytes.
		assertEquals(33, MultiTweak.combineExternalInternal(new byte[32], null).length);
	}
}
