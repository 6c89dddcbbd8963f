/*
 * Tests key access with a shared secret, a username and password, and a token; FPE and AES round
 * trips; the identity embedded in AES ciphertext; and the refresh timing of keys and policies, all
 * against the server held in StandIn.SERVER. Tests that change the server's static settings put
 * them back in a finally block, because every test shares that server.
 */
package com.renralia.securedata.enterprise;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.renralia.securedata.enterprise.internal.policy.PolicyExpiredException;
import com.renralia.securedata.enterprise.internal.transport.exception.KeyAuthenticationException;

class CredentialsAesTest {

	/**
	 * Ten digits, used as the plaintext for the DIGITS format.
	 */
	private static final String PLAIN = "4111111111";

	/** Asserts that the call fails with a VeException whose cause chain holds the given type. */
	private static VeException failsWith(Class<? extends Throwable> cause, Executable call) {
		VeException e = assertThrows(VeException.class, call);
		// The walk starts at e itself, so a VeException that is itself of the wanted type also
		// passes.
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (cause.isInstance(t)) {
				return e;
			}
		}
		// The VeException goes in as the cause so that a failing run shows what was thrown
		// instead.
		throw new AssertionError("no " + cause.getSimpleName() + " in the cause chain", e);
	}

	private static FPE digits(LibraryContext library, String identity, String secret) throws VeException {
		return library.getFPEBuilder("DIGITS").setSharedSecret(secret).setIdentity(identity).build();
	}

	/**
	 * Differs from the overload above only in the credentials set before build.
	 */
	private static FPE digits(LibraryContext library, String identity, String user, String password)
			throws VeException {
		return library.getFPEBuilder("DIGITS").setUsernamePassword(user, password).setIdentity(identity).build();
	}

	@Test
	void sharedSecretGetsAKey() throws Exception {
		FPE fpe = digits(StandIn.library(), "bob@example.com", StandIn.SECRET);
		assertEquals(PLAIN, fpe.access(fpe.protect(PLAIN)));
	}

	@Test
	void usernamePasswordGetsAKey() throws Exception {
		FPE fpe = digits(StandIn.library(), "bob@example.com", "alice", "alice-password");
		assertEquals(PLAIN, fpe.access(fpe.protect(PLAIN)));
	}

	@Test
	void aesProtectsAndAccessesInBothModes() throws Exception {
		LibraryContext library = StandIn.library();
		byte[] kb = new byte[3000];
		new Random(5).nextBytes(kb);
		// EME* runs first, then CBC. Each mode takes 0, 1, 16 and 3000 bytes, and the seed of 5
		// gives the same 3000 bytes on every run.
		for (boolean cbc : new boolean[] { false, true }) {
			AES.Builder b = library.getAESBuilder().setSharedSecret(StandIn.SECRET).setIdentity("bob@example.com");
			AES aes = (cbc ? b.setCBC() : b.setEMES()).build();
			for (byte[] data : new byte[][] { new byte[0], { 7 }, Arrays.copyOf(kb, 16), kb }) {
				assertArrayEquals(data, aes.access(aes.protect(data)), (cbc ? "CBC " : "EME* ") + data.length);
			}
		}
	}

	@Test
	void refusedCredentialsFailTheFirstProtect() throws Exception {
		LibraryContext library = StandIn.library();
		// Building with refused credentials succeeds; the refusal only shows at the first protect,
		// as code 566 with a KeyAuthenticationException in the cause chain.
		FPE wrongSecret = digits(library, "bob@example.com", "not-the-secret");
		assertEquals(566, failsWith(KeyAuthenticationException.class, () -> wrongSecret.protect(PLAIN)).getErrorCode());
		FPE wrongPassword = digits(library, "bob@example.com", "alice", "wrong-password");
		assertEquals(566, failsWith(KeyAuthenticationException.class, () -> wrongPassword.protect(PLAIN)).getErrorCode());
	}

	@Test
	void aRefusedNewTokenLeavesTheCredentialsInPlace() throws Exception {
		FPE fpe = digits(StandIn.library(), "bob@example.com", StandIn.SECRET);
		// The refused token gives 566, yet the protect and access that follow still work, so the
		// shared secret set earlier remains in force.
		assertEquals(566, assertThrows(VeException.class, () -> fpe.setAuthenticationToken("made-up")).getErrorCode());
		assertEquals(PLAIN, fpe.access(fpe.protect(PLAIN)));
	}

	@Test
	void theKeyFollowsTheIdentityNotTheCredentials() throws Exception {
		LibraryContext library = StandIn.library();
		String bySecret = digits(library, "bob@example.com", StandIn.SECRET).protect(PLAIN);
		// Different credentials for the same identity give the same ciphertext, while another
		// identity gives a different one, so the key depends on the identity alone.
		assertEquals(bySecret, digits(library, "bob@example.com", "alice", "alice-password").protect(PLAIN));
		assertNotEquals(bySecret, digits(library, "carol@example.com", StandIn.SECRET).protect(PLAIN));
	}

	@Test
	void aCopiedCbcBuilderStaysCbc() throws Exception {
		AES.Builder cbc = StandIn.library().getAESBuilder().setSharedSecret(StandIn.SECRET).setIdentity("bob@example.com").setCBC();
		// The copy must equal the original, hash the same and keep the CBC mode.
		AES.Builder copy = new AES.Builder(cbc);
		assertEquals(cbc, copy);
		assertEquals(cbc.hashCode(), copy.hashCode());
		assertEquals("AES-CBC", copy.getAlgorithm());
	}

	@Test
	void aesCiphertextCarriesItsIdentity() throws Exception {
		LibraryContext library = StandIn.library();
		byte[] data = "some data".getBytes();
		for (boolean cbc : new boolean[] { false, true }) {
			// A common name that starts with an (escaped) ':' must survive the round trip of the identity.
			AES.Builder b = library.getAESBuilder().setSharedSecret(StandIn.SECRET).setIdentity("\\:colon@example.com");
			AES aes = (cbc ? b.setCBC() : b.setEMES()).build();
			byte[] ciphertext = aes.protect(data);

			String identity = aes.getEmbeddedIdentity(ciphertext);
			// The embedded identity spells out the mode, AES-CBC or AES-EMES, and the key size of
			// 256.
			assertEquals("\\:colon@example.com:070101000000Z:example.com#1700000000:data:"
					+ (cbc ? "AES-CBC" : "AES-EMES") + ":256::", identity);

			// Built for another identity (and the other mode), it rebuilds the identity from the ciphertext.
			AES.Builder other = library.getAESBuilder().setUsernamePassword("alice", "alice-password")
					.setIdentity("dave@example.com");
			// A builder with other credentials, another identity and the other mode still
			// decrypts, so access takes the algorithm and identity from the ciphertext and not
			// from its own builder.
			assertArrayEquals(data, (cbc ? other.setEMES() : other.setCBC()).build().access(ciphertext));

			byte[] corrupt = ciphertext.clone();
			// Flipping bit 0x40 of byte 3, or cutting off the last 5 bytes, must make access
			// throw.
			corrupt[3] ^= 0x40;
			assertThrows(VeException.class, () -> aes.access(corrupt));
			assertThrows(VeException.class, () -> aes.access(Arrays.copyOf(ciphertext, ciphertext.length - 5)));
		}

		AES cbc = library.getAESBuilder().setSharedSecret(StandIn.SECRET).setIdentity("bob@example.com").setCBC().build();
		byte[] first = cbc.protect(data);
		byte[] second = cbc.protect(data);
		// Two CBC protects of the same data differ, and the second still decrypts.
		assertFalse(Arrays.equals(first, second), "a random IV each time");
		assertArrayEquals(data, cbc.access(second));
	}

	@Test
	void aCachedKeyIsCheckedAgainAfterTheReauthInterval() throws Exception {
		// The two keyRefresh elements given to policyWith differ only in reauthIntervalSecs, 3600
		// against 1; the timing below relies on the 1-second interval.
		LibraryContext library = StandIn.builder(StandIn.policyWith(
				"<keyRefresh reauthIntervalSecs=\"3600\" hardExpirationSecs=\"86400\"/>",
				"<keyRefresh reauthIntervalSecs=\"1\" hardExpirationSecs=\"86400\"/>")).build();
		AES.Builder erin = library.getAESBuilder().setSharedSecret(StandIn.SECRET).setIdentity("erin@example.com");
		AES frank = library.getAESBuilder().setSharedSecret(StandIn.SECRET).setIdentity("frank@example.com").build();
		byte[] data = "some data".getBytes();
		int issued = StandIn.SERVER.keysIssued.get();
		byte[] ciphertext = erin.build().protect(data);
		frank.protect(data);
		// Two identities are fetched for the first time, so the issued count rises by exactly 2.
		assertEquals(issued + 2, StandIn.SERVER.keysIssued.get());
		assertArrayEquals(data, erin.build().access(ciphertext));
		assertEquals(issued + 2, StandIn.SERVER.keysIssued.get(), "the cached key is used");

		// 1100 ms is past the 1-second reauth interval, so the next access of erin's ciphertext
		// fetches again: issued + 3.
		Thread.sleep(1100);
		assertArrayEquals(data, erin.build().access(ciphertext));
		assertEquals(issued + 3, StandIn.SERVER.keysIssued.get(), "checked again after the interval");

		// A re-check the server refuses is an error at once, long before the hard expiration.
		String secret = StandIn.SERVER.settings.sharedSecret;
		// frank's key was cached more than a second ago, so his next protect re-checks with the
		// server, which now refuses the old secret.
		StandIn.SERVER.settings.sharedSecret = "changed";
		try {
			failsWith(KeyAuthenticationException.class, () -> frank.protect(data));
		} finally {
			StandIn.SERVER.settings.sharedSecret = secret;
		}
	}

	@Test
	void aPolicyPastItsHardExpirationThatCannotBeFetchedIsRefused() throws Exception {
		// The replacement policyRefresh sets a 1-second refresh interval and a 2-second hard
		// expiration.
		Path policy = StandIn.policyWith("<policyRefresh refreshIntervalSecs=\"3600\" hardExpirationSecs=\"86400\"/>",
				"<policyRefresh refreshIntervalSecs=\"1\" hardExpirationSecs=\"2\"/>");
		Path served = StandIn.SERVER.settings.policyFile;
		StandIn.SERVER.settings.policyFile = policy;
		try {
			LibraryContext library = new LibraryContext.Builder().setKeyServerHost(StandIn.host())
					.setTrustStorePath("file:" + StandIn.SERVER.getPemPath()).setPolicyURL(StandIn.policyUrl()).build();
			// The server now points at a file that does not exist, and the 2100 ms sleep passes
			// the 2-second hard expiration, so the next build cannot fetch the policy and fails
			// with PolicyExpiredException.
			StandIn.SERVER.settings.policyFile = Paths.get("target/no-such-policy.xml");
			Thread.sleep(2100);
			failsWith(PolicyExpiredException.class, () -> digits(library, "bob@example.com", StandIn.SECRET));

			// Served again, the policy is fetched again and used.
			StandIn.SERVER.settings.policyFile = policy;
			// With the policy served again, the same library fetches it and works, so the expired
			// state does not stick.
			FPE fpe = digits(library, "bob@example.com", StandIn.SECRET);
			assertEquals(PLAIN, fpe.access(fpe.protect(PLAIN)));
		} finally {
			StandIn.SERVER.settings.policyFile = served;
		}
	}
}
