/*
 * Wraps a KeyServer session token as Kerberos credentials, held as UTF-8 bytes.
 * CredentialsEncoder.buildAuthToken passes the token through unchanged. After destroy zeroes the
 * bytes, getToken and getHash throw CredentialException.
 */
package com.renralia.securedata.enterprise.internal.transport.auth;

import com.renralia.securedata.enterprise.internal.telemetry.AuthType;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;
import com.renralia.securedata.enterprise.internal.util.common;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Credentials based on the session token the KeyServer issued for a Kerberos ticket.
 *
 * NOT FOR CUSTOMER USE
 */
public class KerberosTokenCredentials extends Credentials {

	/**
	 * The token; UTF-8 encoded; kept as a byte array so that destroy can clear it
	 */
	private final byte[] tokenUTF8;

	public KerberosTokenCredentials(String authenticationToken) throws VeInternalException {
		super(AuthType.Kerberos);
		common.ensureStringNotNullOrEmpty(authenticationToken, "authenticationToken");
		this.tokenUTF8 = authenticationToken.getBytes(StandardCharsets.UTF_8);
		// Computed now because getHash fails after destroy; equal tokens give equal digests and
		// therefore equal hash codes.
		hashcode = this.getHash().hashCode();
	}

	public String getToken() throws CredentialException {
		if (isDestroyed()) {
			throw new CredentialException("Credential Destroyed");
		}
		// Decodes a new String from the held bytes on each call.
		return new String(tokenUTF8, StandardCharsets.UTF_8);
	}

	@Override
	public String toString() {
		// Never prints the token itself.
		return isDestroyed() ? "Kerberos Token Destroyed." : "KerberosToken [******]";
	}

	@Override
	public String getHash() throws VeInternalException {
		if (isDestroyed()) {
			throw new CredentialException("Credential Destroyed");
		}
		return common.base64encode(common.getDigestSHA512(tokenUTF8));
	}

	@Override
	public Credentials clone() {
		try {
			return new KerberosTokenCredentials(new String(tokenUTF8, StandardCharsets.UTF_8));
		} catch (VeInternalException ex) {
			return null;
		}
	}

	@Override
	public void destroy() {
		// Overwrites the token bytes in place; the flag makes later getToken and getHash calls
		// fail.
		Arrays.fill(tokenUTF8, (byte) 0);
		destroyed = true;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof KerberosTokenCredentials)) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		// A quick check of the cached hashes comes first; the byte comparison settles a hash
		// collision.
		if (this.hashCode() != obj.hashCode()) {
			return false;
		}
		return Arrays.equals(this.tokenUTF8, ((KerberosTokenCredentials) obj).tokenUTF8);
	}
}
