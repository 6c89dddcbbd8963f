package com.renralia.securedata.enterprise.internal.transport.auth;

import com.renralia.securedata.enterprise.internal.telemetry.AuthType;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;
import com.renralia.securedata.enterprise.internal.util.common;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Credentials based on a shared-secret.
 *
 * NOT FOR CUSTOMER USE
 *
 */
public class SharedSecretCredentials extends Credentials {
	private static final Logger log = LoggerFactory.getLogger( SharedSecretCredentials.class.getName() );

	/**
	 * The shared secret (a password); UTF-8 encoded; Maintained as a byte array
	 * to aid with clearing of the object in Java
	 */
	private final byte[] sharedSecretUTF8;

	/**
	 * Constructor; Create credentials using a shared-secret
	 *
	 * @param sharedSecretUTF8
	 *            the shared secret (a password); must be UTF-8 encoded
	 * @throws VeInternalException
	 *			  Function is unable to validate input parameters.
	 */
	public SharedSecretCredentials( byte[] sharedSecretUTF8 ) throws VeInternalException {
		super( AuthType.SharedSecret );
		// Validation runs before the length read below, so the argument is checked before it is
		// first used.
		common.ensureStringNotNullOrEmpty(sharedSecretUTF8, "sharedSecret");
		// makes a private copy to prevent this object's contents from being used elsewhere (and changed)
		byte newArray[] = new byte[sharedSecretUTF8.length];
		System.arraycopy(sharedSecretUTF8, 0, newArray, 0, sharedSecretUTF8.length);
		this.sharedSecretUTF8 = newArray;

		// Caches a value derived from the digest. It must follow the field assignment because
		// getHash reads the stored bytes. destroy does not recompute it, so the cached value
		// outlives the secret.
		hashcode = this.getHash().hashCode();
	}

	/**
	 * Gets the shared-secret; returned as a UTF-8 encoded byte array
	 *
	 * @return the shared-secret, as a UTF-8 encoded byte array; The returned
	 *         object is a new instance, as such the caller should overwrite its
	 *         contents (by filling it with zeros)
	 * @throws CredentialException
	 *             The credential has been destroyed and can no longer be used.
	 *             A new <code>Credential</code> must be used.
	 */
	public byte[] getSharedSecretUTF8() throws CredentialException {
		if (isDestroyed()) {
			throw new CredentialException("Credential Destroyed");
		}
		// make a copy of the password
		byte sharedSecretCopyUTF8[] = new byte[this.sharedSecretUTF8.length];
		// Returns a separate copy, so a caller can zero the result without touching the stored
		// secret.
		System.arraycopy(sharedSecretUTF8, 0, sharedSecretCopyUTF8, 0, this.sharedSecretUTF8.length);

		return sharedSecretCopyUTF8;
	}

	@Override
	public String toString() {
		if (isDestroyed()) {
			return "Shared Secret Destroyed.";
		}
		// Only a fixed mask is printed, so the output shows at most whether the secret is empty.
		return "SharedSecret [" + ( sharedSecretUTF8.length == 0 ? "" : "******" ) + "]";
	}

	@Override
	public String getHash() throws VeInternalException {
		if (isDestroyed()) {
			throw new CredentialException("Credential Destroyed");
		}
		// The identity value is the Base64 text of the SHA-512 digest of the raw secret bytes. It
		// throws once the credential is destroyed, so it cannot run after the bytes are zeroed.
		return common
				.base64encode( common.getDigestSHA512( sharedSecretUTF8 ) );
	}

	@Override
	public Credentials clone() {
		try {
			// The constructor copies the array, so the clone owns its own bytes. Destroying either
			// instance leaves the other intact.
			return new SharedSecretCredentials(this.sharedSecretUTF8);
		} catch (VeInternalException ex) {
			// This should never happen.  If it does, the Credential instance is
			// in a bad state
			return null;
		}
	}

	/**
	 * The field is final, so the array cannot be dropped, only overwritten in place. Once the
	 * destroyed flag is set, the getters throw.
	 */
	@Override
	public void destroy() {
		// empty the shared secret
		Arrays.fill(sharedSecretUTF8, (byte) 0);
		destroyed = true;
	}

	@Override
	public boolean equals( Object obj ) {
		if (!(obj instanceof SharedSecretCredentials)) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		// The cached values are compared first as a cheap reject. Equal secrets always give equal
		// digests, so no real match is lost. instanceof has already rejected null.
		if (this.hashCode() != obj.hashCode()) {
			return false;
		}
		final SharedSecretCredentials that = (SharedSecretCredentials) obj;
		return Arrays.equals(this.sharedSecretUTF8, that.sharedSecretUTF8);
	}
}
