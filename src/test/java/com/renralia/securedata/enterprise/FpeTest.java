/*
 * Tests format-preserving protection through FPE objects that the fpe helpers build for a named
 * format. Each one authenticates with the shared secret and a fixed identity against the server
 * StandIn starts. Most tests protect a value, check that the ciphertext differs from the input and
 * keeps its shape, then read it back with access; others check determinism, key numbers, tweaks
 * and masking. Refused calls are checked by their VeException error code, read through the code
 * helper. Builders made from an edited policy copy (StandIn.policyWith), or with extra options,
 * show behaviour that policy text or options switch on or off.
 */
package com.renralia.securedata.enterprise;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class FpeTest {

	/**
	 * SECRET holds the same text as the sharedSecret that KeyServer.Settings starts with by
	 * default, so the server accepts requests from these FPEs.
	 */
	private static FPE fpe(LibraryContext library, String format) throws VeException {
		return library.getFPEBuilder(format).setSharedSecret(StandIn.SECRET).setIdentity("bob@example.com").build();
	}

	/**
	 * Builds a new LibraryContext on each call, so two FPEs from this overload share no library;
	 * the tests use that to show a second library protects or reads back with the same result.
	 */
	private static FPE fpe(String format) throws VeException {
		return fpe(StandIn.library(), format);
	}

	/**
	 * Fails the test unless the call throws VeException, and returns that exception's error code
	 * so a test compares one number.
	 */
	private static int code(Executable call) {
		return assertThrows(VeException.class, call).getErrorCode();
	}

	/**
	 * Luhn check: walking from the rightmost digit, every second digit is doubled, with 9 taken
	 * off when the double passes 9, and the total must be a multiple of 10. Example "59": 9 + (10
	 * - 9) = 10, which passes. The input must hold digits only, since each char is turned into a
	 * number by subtracting '0'.
	 */
	private static boolean luhn(String digits) {
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(digits.length() - 1 - i) - '0';
			// Odd i marks the second, fourth and later digits counting from the right; digits at
			// even i are added unchanged.
			sum += (i % 2 == 1) ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		return sum % 10 == 0;
	}

	@Test
	void predefinedFormatsRoundTrip() throws Exception {
		FPE auto = fpe("PREDEFINED::AUTO_FPE2");
		String plain = "Card 4111-1111-1111-1111, Bob";
		String cipher = auto.protect(plain);
		assertNotEquals(plain, cipher);
		// Each letter stays a letter of the same case and each digit stays a digit, while spaces,
		// dashes and the comma keep their places, so "Card" must come out as one capital and three
		// small letters.
		assertTrue(cipher.matches("[A-Z][a-z]{3} \\d{4}-\\d{4}-\\d{4}-\\d{4}, [A-Z][a-z]{2}"), cipher);
		assertEquals(plain, auto.access(cipher));
		// Ciphertext made with a tweak is read back only when the same tweak is passed to access.
		assertEquals(plain, auto.access(auto.protect(plain, "t1"), "t1"));
		assertTrue(auto.getFullIdentity().contains("bob@example.com"), auto.getFullIdentity());

		// Non-ASCII text only has to differ and round-trip with its tweak; the shape of the result
		// is not checked.
		FPE unicode = fpe("PREDEFINED::UNICODE_BASE32K");
		String text = "Grüße, 東京 ✓";
		String encoded = unicode.protect(text, "t1");
		assertNotEquals(text, encoded);
		assertEquals(text, unicode.access(encoded, "t1"));
	}

	@Test
	void policyFormatsKeepTheirShape() throws Exception {
		LibraryContext library = StandIn.library();
		// Each row holds a format name, a plaintext and a regex the ciphertext must match; one
		// library serves all the rows.
		String[][] jobs = { { "CC", "4111111111111111", "\\d{16}" }, { "SSN", "123-45-6789", "\\d{3}-\\d{2}-\\d{4}" },
				{ "DATE", "1985-07-14", "\\d{4}-\\d{2}-\\d{2}" }, { "NUMBER", "123456", "\\d+" },
				{ "SFS", "ABC-1234", "[A-Z]{3}-\\d{4}" }, { "DIGITS", "0123456789", "\\d{10}" },
				{ "ALPHANUM", "Ab3-Xy9z", "[0-9A-Za-z]{3}-[0-9A-Za-z]{4}" } };
		for (String[] job : jobs) {
			FPE fpe = fpe(library, job[0]);
			String cipher = fpe.protect(job[1]);
			assertNotEquals(job[1], cipher, job[0]);
			assertTrue(cipher.matches(job[2]), job[0] + ": " + cipher);
			assertEquals(job[1], fpe.access(cipher), job[0]);
		}
		FPE cc = fpe(library, "CC");
		// The CC output must still pass the Luhn check, for the 16-digit numbers and the 15-digit
		// one alike.
		for (String card : new String[] { "4111111111111111", "5500000000000004", "340000000000009" }) {
			assertTrue(luhn(cc.protect(card)), card);
		}
		// LocalDate.parse throws on an impossible month or day, so the protected date must be a
		// real ISO date, with its year from 1900 to 2099.
		LocalDate date = LocalDate.parse(fpe(library, "DATE").protect("1985-07-14"));
		assertTrue(date.getYear() >= 1900 && date.getYear() <= 2099, date.toString());
		long number = Long.parseLong(fpe(library, "NUMBER").protect("123456"));
		assertTrue(number >= 0 && number <= 999999999, Long.toString(number));
	}

	@Test
	void fphIsDeterministicAndOneWay() throws Exception {
		// HASH turns ten digits into ten digits and gives the same output when a second library
		// computes it, since fpe builds a new one. Reading back, listing key numbers and
		// protecting with a key number all throw code 1717.
		FPE hash = fpe("HASH");
		String digest = hash.protect("4111111111");
		assertTrue(digest.matches("\\d{10}"), digest);
		assertNotEquals("4111111111", digest);
		assertEquals(digest, fpe("HASH").protect("4111111111"));
		assertEquals(1717, code(() -> hash.access(digest)));
		assertEquals(1717, code(() -> hash.getKeyNumbers()));
		assertEquals(1717, code(() -> hash.protectWithKeyNumber("4111111111", 1)));
	}

	@Test
	void efpe2EmbedsTheKeyNumber() throws Exception {
		// protect uses the current key number, 2, while key 1 gives a different ciphertext of
		// digits and capital letters from a digit-only input. access takes no key number yet reads
		// both, and a new library reads the key-2 ciphertext, so the ciphertext alone tells which
		// key to use. Key 3 is not listed and gives code 694, marked as a user data error.
		FPE efpe = fpe("EMBEDDED");
		assertArrayEquals(new int[] { 1, 2 }, efpe.getKeyNumbers());
		assertEquals(2, efpe.getCurrentKeyNumber());
		String plain = "4111111111111111";
		String current = efpe.protect(plain);
		String one = efpe.protectWithKeyNumber(plain, 1);
		String two = efpe.protectWithKeyNumber(plain, 2);
		assertEquals(current, two);
		assertNotEquals(one, two);
		assertTrue(one.matches("[0-9A-Z]{16}") && two.matches("[0-9A-Z]{16}"), one + " " + two);
		assertEquals(plain, efpe.access(one));
		assertEquals(plain, fpe("EMBEDDED").access(two));
		VeException e = assertThrows(VeException.class, () -> efpe.protectWithKeyNumber(plain, 3));
		assertEquals(694, e.getErrorCode());
		assertTrue(e.wasCausedByFpeUserDataError());
	}

	/**
	 * A tweak changes the ciphertext, and accessing without it returns a different plaintext
	 * instead of throwing. A 51-char tweak and one holding a space are both refused with 1905. A
	 * policy whose tweak tag is switched off refuses any tweak with 1904.
	 */
	@Test
	void tweakRules() throws Exception {
		FPE fpe = fpe("DIGITS");
		String plain = "0123456789";
		String tweaked = fpe.protect(plain, "order-42");
		assertNotEquals(fpe.protect(plain), tweaked);
		assertNotEquals(plain, fpe.access(tweaked));
		assertEquals(plain, fpe.access(tweaked, "order-42"));
		assertEquals(1905, code(() -> fpe.protect(plain, "a".repeat(51))));
		assertEquals(1905, code(() -> fpe.protect(plain, "order 42")));

		// policyWith throws IllegalArgumentException when the sample policy lacks the enabled
		// tweak tag, so this line fails at once if that text changes.
		FPE off = fpe(StandIn.builder(StandIn.policyWith("<tweak enabled=\"true\"/>", "<tweak enabled=\"false\"/>")).build(), "DIGITS");
		assertEquals(1904, code(() -> off.protect(plain, "order-42")));
	}

	/**
	 * Masked access on ALPHANUM shows the last four chars and a star for each of the six before
	 * them. DIGITS and the predefined AUTO format refuse masked access with 1753.
	 */
	@Test
	void masking() throws Exception {
		FPE masked = fpe("ALPHANUM");
		assertEquals("******7890", masked.accessMasked(masked.protect("AB34567890")));
		FPE digits = fpe("DIGITS");
		assertEquals(1753, code(() -> digits.accessMasked(digits.protect("0123456789"))));
		FPE auto = fpe("PREDEFINED::AUTO_FPE2");
		assertEquals(1753, code(() -> auto.accessMasked(auto.protect("0123456789"))));
	}

	@Test
	void errorMapping() throws Exception {
		// An unknown format name fails when the FPE is built, not at the first protect.
		assertEquals(684, code(() -> fpe("NO_SUCH_FORMAT")));

		FPE auto = fpe("PREDEFINED::AUTO_FPE2");
		// A one-char plaintext is refused with 77 unless the library is built with
		// allowShortFPE(true); after that, "7" round-trips.
		assertEquals(77, code(() -> auto.protect("7")));
		FPE shortAuto = fpe(StandIn.builder(StandIn.POLICY).allowShortFPE(true).build(), "PREDEFINED::AUTO_FPE2");
		assertEquals("7", shortAuto.access(shortAuto.protect("7")));

		// With ignoreOutOfRange="false" added to every value="0-9" element, a DIGITS input holding
		// a dash is refused with 1858 and flagged as a user data error.
		Path strict = StandIn.policyWith("value=\"0-9\"/>", "value=\"0-9\" ignoreOutOfRange=\"false\"/>");
		FPE digits = fpe(StandIn.builder(strict).build(), "DIGITS");
		VeException e = assertThrows(VeException.class, () -> digits.protect("0123-456789"));
		assertEquals(1858, e.getErrorCode());
		assertTrue(e.wasCausedByFpeUserDataError());

		// EMBEDDED refuses a two-digit input with 79.
		assertEquals(79, code(() -> fpe("EMBEDDED").protect("12")));
		// Data ranges are refused as not implemented (ERROR_UNIMPLEMENTED): the engine has no range operation.
		assertEquals(2, code(() -> auto.protectDataRanges(new String[] { "0123456789" })));
		assertEquals(2, code(() -> auto.accessDataRanges(new String[] { "0123456789" })));
	}
}
