/*
 * Checks that HvRegex protects strings of a pattern into other strings of the same pattern,
 * accesses them back, and refuses input outside it.
 */
package com.renralia.hv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class HvRegexTest {

	@Test
	void protectsValuesOfThePatternAndAccessesThemBack() throws HvException {
		byte[] key = new byte[32];
		Arrays.fill(key, (byte) 7);
		HvRegex hv = HvRegex.create("[a-c]{2}[0-9]{3}");
		hv.concealFPE2(key);

		for (String plain : new String[] { "ab123", "cc999", "aa000" }) {
			String cipher = hv.protect(0, null, plain);
			assertNotEquals(plain, cipher);
			assertTrue(cipher.matches("[a-c]{2}[0-9]{3}"), cipher);
			assertEquals(plain, hv.access(0, null, cipher));
		}
		// 'd' lies outside [a-c], so the input does not match the pattern.
		assertThrows(HvException.class, () -> hv.protect(0, null, "ad123"));
	}
}
