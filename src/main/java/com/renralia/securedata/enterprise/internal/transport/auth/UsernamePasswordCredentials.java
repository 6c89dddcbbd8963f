package com.renralia.securedata.enterprise.internal.transport.auth;

import com.renralia.securedata.enterprise.internal.telemetry.AuthType;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;
import com.renralia.securedata.enterprise.internal.util.common;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// NOT FOR CUSTOMER USE
/**
 * Credentials based on the provision of a username and password.
 */
public class UsernamePasswordCredentials extends Credentials {

	private static final Logger log = LoggerFactory.getLogger(UsernamePasswordCredentials.class.getName());

	private static final String AUTH_HEADER = "Authorization";
	private static final String BASIC_ACCESS_AUTH_PREFIX = "Basic ";

	/**
	 * the username to use with these credentials
	 */
	private final String username;

	/**
	 * the password to use with these credentials; encoded as UTF-8; maintained as byte-array to ease 'clearing'
	 */
	private final byte[] passwordUTF8;

	/**
	 * Constructor.
	 *
	 * @param username
	 *            the username
	 * @param passwordUTF8
	 *            the password; encoded as UTF-8
	 * @throws VeInternalException
	 *			  Unable to validate input parameters
	 */
	public UsernamePasswordCredentials( String username, byte[] passwordUTF8 ) throws VeInternalException {
		super(AuthType.UserPassword);
		// The username must not be null or blank. The password may be empty: only null is
		// rejected.
		common.ensureStringNotNullOrBlank(username, "username");
		common.ensureNotNull(passwordUTF8, "passwordUTF8");

		this.username = username;
		//makes a private copy to prevent this object's contents from being used elsewhere (and changed)
		byte newArray[] = new byte[passwordUTF8.length];
		System.arraycopy(passwordUTF8, 0, newArray, 0, passwordUTF8.length);
		this.passwordUTF8 = newArray;

		// Both fields must be assigned before this, because the digest covers "username:" followed
		// by the password bytes.
		hashcode = this.getHash().hashCode();
	}

	/**
	 * Gets the username associated with this credentials instance.
	 *
	 * @return the username
	 * @throws CredentialException
	 *             The credential has been destroyed and can no longer be used.
	 *             A new <code>Credential</code> must be used.
	 */
	public String getUsername() throws VeInternalException {
		if (isDestroyed()) {
			throw new CredentialException("Credential Destroyed");
		} else {
			return username;
		}
	}

	/**
	 * Gets the password associated with this credentials instance.
	 *
	 * @return a masked placeholder; the actual password is never returned
	 * @throws CredentialException
	 *             The credential has been destroyed and can no longer be used.
	 *             A new <code>Credential</code> must be used.
	 */
	public String getPassword() throws VeInternalException {
		// The real password is never returned as a String. Only a fixed mask is returned, and only
		// while the credential is not destroyed.
		if (isDestroyed()) {
			throw new CredentialException("Credential Destroyed");
			}
		else
			return "****";
	}

	/**
	 * Generates a HTTP header for Basic Access Authentication, using the
	 * username and password associated with this credentials instance.
	 *
	 * @return the resulting header
	 * @throws VeInternalException
	 *			  Unable to build authorization header
	 * @throws CredentialException
	 *             The credential has been destroyed and can no longer be used.
	 *             A new <code>Credential</code> must be used.
	 */
	public AuthHeader buildHeader() throws VeInternalException {
		if (isDestroyed()) {
			throw new CredentialException("Credential Destroyed");
			}
		else {

			// The value is "Basic " plus Base64 of the username, ":" and the password bytes.
			// Username "u" with password "p" gives "Basic dTpw". The join is done in bytes so the
			// password never becomes a String, and the combined buffer is zeroed after encoding.
			byte[] usernamePrefix = (username + ":").getBytes(StandardCharsets.UTF_8); 
			byte[] uPassInfo = new byte[usernamePrefix.length + passwordUTF8.length];
			System.arraycopy(usernamePrefix, 0, uPassInfo, 0, usernamePrefix.length );
			System.arraycopy(passwordUTF8, 0, uPassInfo, usernamePrefix.length, passwordUTF8.length );

			
			AuthHeader ah = new AuthHeader(AUTH_HEADER,
											BASIC_ACCESS_AUTH_PREFIX
											+ common.base64encode(uPassInfo));
			// clear the password
			Arrays.fill(uPassInfo, (byte) 0);
			
			return ah;
		}

	}

	@Override
	public String toString() {
		if (isDestroyed()) {
			return "Username-Password Destroyed.";
		} else {
			// The username is shown in clear; the password appears only as a mask.
			return "UsernamePassword [" + username + ":" + ( passwordUTF8.length == 0 ? "" : "******") + "]";
		}
	}

	@Override
	public String getHash() throws VeInternalException {
		if (isDestroyed()) {
			throw new CredentialException("Credential Destroyed");
		} else {
			// Uses the same "username:password" byte layout as the header, so the hash depends on
			// both parts. The temporary buffer is zeroed once the digest is taken.
			byte[] usernamePrefix = (username + ":").getBytes(StandardCharsets.UTF_8); 
			byte[] uPassInfo = new byte[usernamePrefix.length + passwordUTF8.length];
			System.arraycopy(usernamePrefix, 0, uPassInfo, 0, usernamePrefix.length );
			System.arraycopy(passwordUTF8, 0, uPassInfo, usernamePrefix.length, passwordUTF8.length );

			String hashVal = common.base64encode(common.getDigestSHA512(uPassInfo));
			
			// clear the password from memory
			Arrays.fill(uPassInfo, (byte) 0);

			return hashVal;
		}
	}

	
	@Override
	public Credentials clone() {
		try {
			// The constructor re-validates and copies the password, so the clone has a separate
			// array.
			return new UsernamePasswordCredentials(this.username, this.passwordUTF8);
		} catch (VeInternalException ex) {
			// this should never happen
			return null;
		}
	}

	/**
	 * Only the password bytes are zeroed. The username string remains, but every getter throws
	 * once destroyed is set.
	 */
	@Override
	public void destroy() {
		//null out the password information
		Arrays.fill(passwordUTF8, (byte)0);
		destroyed = true;
	}

	@Override
	public boolean equals( Object obj ) {
		if (!(obj instanceof UsernamePasswordCredentials)) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		// The cached values are compared as a cheap reject before the full field comparison.
		if (this.hashCode() != obj.hashCode()) {
			return false;
		}
		final UsernamePasswordCredentials that = (UsernamePasswordCredentials) obj;
		return Objects.equals(this.username, that.username) && Arrays.equals(this.passwordUTF8, that.passwordUTF8);
	}

}
