/*
 * Holds a client certificate path and a private copy of its password as ClientCertificate
 * credentials. The constructor validates both and caches a hash code taken from getHash, a base64
 * SHA-512 digest of the path and password. After destroy zeroes the password, getCertificate and
 * getHash throw CredentialException.
 */
package com.renralia.securedata.enterprise.internal.transport.auth;

import com.renralia.securedata.enterprise.internal.telemetry.AuthType;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;
import com.renralia.securedata.enterprise.internal.util.common;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Credentials based on a client certificate file and its password.
 *
 * NOT FOR CUSTOMER USE
 */
public class ClientCertCredentials extends Credentials {

	private final String certificatePath;

	/**
	 * The certificate password; kept as a byte array so that destroy can clear it
	 */
	private final byte[] password;

	public ClientCertCredentials(String clientCertificatePath, byte[] clientCertificatePassword)
			throws VeInternalException {
		super(AuthType.ClientCertificate);
		common.ensureStringNotNullOrBlank(clientCertificatePath, "clientCertificatePath");
		common.ensureNotNull(clientCertificatePassword, "clientCertificatePassword");
		this.certificatePath = clientCertificatePath;
		// Cloned so the caller may clear its own array, and destroy clears only this copy.
		this.password = clientCertificatePassword.clone();
		// Cached now, before any destroy, because the base hashCode returns this field and getHash
		// throws once the credential is destroyed.
		hashcode = this.getHash().hashCode();
	}

	public String getCertificate() throws CredentialException {
		if (isDestroyed()) {
			throw new CredentialException("Credential Destroyed");
		}
		return certificatePath;
	}

	@Override
	public String getHash() throws VeInternalException {
		if (isDestroyed()) {
			throw new CredentialException("Credential Destroyed");
		}
		byte[] path = (certificatePath + ":").getBytes(StandardCharsets.UTF_8);
		// Lays out the path, a colon and the password; for example, path "/c.p12" and a 3-byte
		// password give a 10-byte buffer.
		byte[] info = Arrays.copyOf(path, path.length + password.length);
		System.arraycopy(password, 0, info, path.length, password.length);
		String hashVal = common.base64encode(common.getDigestSHA512(info));
		// The buffer holds the password, so it is zeroed once digested.
		Arrays.fill(info, (byte) 0);
		return hashVal;
	}

	@Override
	public Credentials clone() {
		try {
			return new ClientCertCredentials(certificatePath, password);
		} catch (VeInternalException ex) {
			return null;
		}
	}

	@Override
	public void destroy() {
		Arrays.fill(password, (byte) 0);
		destroyed = true;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ClientCertCredentials)) {
			return false;
		}
		final ClientCertCredentials that = (ClientCertCredentials) obj;
		// The cached hashes are compared first; the path and password checks settle a collision.
		return this.hashCode() == that.hashCode() && certificatePath.equals(that.certificatePath)
				&& Arrays.equals(password, that.password);
	}
}
