/*
 * Tests the Kerberos path against the KDC that StandIn's server starts. A password login gives a
 * Subject, and getAuthenticationToken, run inside Subject.doAs, trades its ticket for a token; an
 * FPE built with that token fetches keys and round-trips data. startKdc must run before any login,
 * because it creates the principals and sets java.security.krb5.conf, so it is called in
 * @BeforeAll; a second call returns without starting another KDC.
 */
package com.renralia.securedata.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.KeyServer;

class KerberosTest {

	@BeforeAll
	static void startKdc() throws Exception {
		StandIn.SERVER.startKdc();
	}

	private static LibraryContext library() throws VeException {
		// The service ticket is for HTTP@<policy URL host>, so the policy comes by URL.
		return new LibraryContext.Builder().setKeyServerHost(StandIn.host())
				.setTrustStorePath("file:" + StandIn.SERVER.getPemPath()).setPolicyURL(StandIn.policyUrl()).build();
	}

	@Test
	void tradesAKerberosTicketForATokenThatFetchesKeys() throws Exception {
		LibraryContext library = library();
		Subject alice = KeyServer.kerberosLogin("alice", "alice-password", null);
		// The cast selects the PrivilegedExceptionAction form of doAs, which lets the method
		// reference throw a checked exception; outside doAs there is no ticket, as the last lines
		// of the next test show.
		String token = Subject.doAs(alice, (PrivilegedExceptionAction<String>) library::getAuthenticationToken);

		FPE fpe = library.getFPEBuilder("DIGITS").setAuthenticationToken(token).setIdentity("alice@example.com").build();
		String cipher = fpe.protect("123456789");
		assertEquals("123456789", fpe.access(cipher));
	}

	@Test
	void refusesTokensItDidNotIssue() throws Exception {
		LibraryContext library = library();
		// The builder accepts a token the server never issued, and it is refused only at the first
		// protect, with 566. The server takes only tokens it issued or the shared-secret HMAC, and
		// this one is neither.
		FPE fpe = library.getFPEBuilder("DIGITS").setAuthenticationToken("made-up").setIdentity("alice@example.com").build();
		VeException e = assertThrows(VeException.class, () -> fpe.protect("123456789"));
		assertEquals(566, e.getErrorCode());

		// An empty token, unlike a made-up one, is refused at once by the setter with code 8.
		assertEquals(8, assertThrows(VeException.class,
				() -> library.getFPEBuilder("DIGITS").setAuthenticationToken("")).getErrorCode());
		// Without a Kerberos login there is no ticket to trade.
		assertTrue(assertThrows(VeException.class, library::getAuthenticationToken).getMessage().contains("Kerberos"));
	}
}
