/*
 * Tests LibraryContext building and its helper methods. A library built from the local policy
 * file, or from the policy URL with trust given as a PEM file or a folder, must let roundTrip
 * return its input. An untrusted server, a folder with no certificates or a policy with an unknown
 * format type makes build throw. Digests and base64 are compared with MessageDigest and fixed
 * values, and the builder's setters are checked at the edges of what they accept.
 */
package com.renralia.securedata.enterprise;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

class LibraryContextTest {

	/**
	 * Returning access(protect(x)) lets a caller assert that the input came back, which needs the
	 * policy loaded, the server certificate trusted and a key fetched.
	 */
	private static String roundTrip(LibraryContext library) throws VeException {
		FPE fpe = library.getFPEBuilder("DIGITS").setSharedSecret(StandIn.SECRET).setIdentity("bob@example.com").build();
		return fpe.access(fpe.protect("4111111111"));
	}

	@Test
	void buildsFromAPolicyFile() throws Exception {
		assertEquals("4111111111", roundTrip(StandIn.library()));
	}

	@Test
	void buildsFromAPolicyUrlTrustingAPemFileOrAFolder() throws Exception {
		// This "dir:" trust store holds only a copy of the server's PEM, so both prefixes name the
		// same certificate.
		Path dir = Files.createTempDirectory("trust");
		Files.copy(StandIn.SERVER.getPemPath(), dir.resolve("server.pem"));
		for (String trust : new String[] { "file:" + StandIn.SERVER.getPemPath(), "dir:" + dir }) {
			LibraryContext library = new LibraryContext.Builder().setKeyServerHost(StandIn.host())
					.setTrustStorePath(trust).setPolicyURL(StandIn.policyUrl()).build();
			assertEquals("4111111111", roundTrip(library));
		}
	}

	@Test
	void refusesAServerItDoesNotTrustAndATrustStoreWithoutCertificates() throws Exception {
		// The JVM's default trust store does not hold the stand-in's certificate.
		assertThrows(VeException.class, () -> new LibraryContext.Builder().setKeyServerHost(StandIn.host())
				.setTrustStorePath("").setPolicyURL(StandIn.policyUrl()).build());
		// An empty folder offers no certificate, so build throws even with the local policy file.
		String empty = "dir:" + Files.createTempDirectory("trust");
		assertThrows(VeException.class, () -> StandIn.builder(StandIn.POLICY).setTrustStorePath(empty).build());
	}

	@Test
	void refusesAPolicyWithAnUnknownFormatType() throws Exception {
		// String.replace changes every type="SSN" in the copy, and one unknown type makes the
		// whole build fail.
		Path bad = StandIn.policyWith("type=\"SSN\"", "type=\"Nope\"");
		assertThrows(VeException.class, () -> StandIn.builder(bad).build());
	}

	@Test
	void digestsAndBase64() throws Exception {
		LibraryContext library = StandIn.library();
		byte[] in = "data".getBytes(StandardCharsets.UTF_8);
		assertArrayEquals(MessageDigest.getInstance("MD5").digest(in), library.getDigestMD5(in));
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(in), library.getDigestSHA1(in));
		assertArrayEquals(MessageDigest.getInstance("SHA-224").digest(in), library.getDigestSHA224(in));
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(in), library.getDigestSHA256(in));
		assertArrayEquals(MessageDigest.getInstance("SHA-384").digest(in), library.getDigestSHA384(in));
		assertArrayEquals(MessageDigest.getInstance("SHA-512").digest(in), library.getDigestSHA512(in));

		// Empty input gives empty output in both directions, while null throws VeException rather
		// than returning.
		assertEquals("ZGF0YQ==", library.base64Encode(in, false));
		assertArrayEquals(in, library.base64Decode("ZGF0YQ==", false));
		assertEquals("", library.base64Encode(new byte[0], false));
		assertArrayEquals(new byte[0], library.base64Decode("", false));
		assertThrows(VeException.class, () -> library.base64Encode(null, false));
		assertThrows(VeException.class, () -> library.base64Decode(null, false));
	}

	@Test
	void builderRules() throws Exception {
		LibraryContext.Builder b = new LibraryContext.Builder();
		// Timeouts from 1 to 300 are accepted and 0 and 301 are refused; the chained call shows
		// that each setter returns the builder.
		assertThrows(VeException.class, () -> b.setNetworkTimeout(0));
		assertThrows(VeException.class, () -> b.setNetworkTimeout(301));
		b.setNetworkTimeout(1).setNetworkTimeout(300);

		// A device name may be 64 chars but not 65, and a device version may hold a space. A tab
		// in an OS version or a space in a product name gets 1600. Parentheses, brackets, braces,
		// dashes, underscores and dots are accepted, and an empty product name gets 8 instead.
		assertEquals(1600, assertThrows(VeException.class, () -> b.setClientIdDevice("d".repeat(65), null)).getErrorCode());
		b.setClientIdDevice("d".repeat(64), "1.0 beta");
		assertEquals(1600, assertThrows(VeException.class, () -> b.setClientIdOS("Linux", "6\t1")).getErrorCode());
		assertEquals(1600, assertThrows(VeException.class, () -> b.setClientIdProduct("my app", "1")).getErrorCode());
		b.setClientIdProduct("my-app_(x)", "1.[2]{3}");
		assertEquals(8, assertThrows(VeException.class, () -> b.setClientIdProduct("", "1")).getErrorCode());

		// Turning the memory cache off is refused with a VeException.
		assertThrows(VeException.class, () -> b.enableMemoryCache(false));
	}
}
