package com.renralia.securedata.enterprise.internal.transport.auth;

import com.renralia.securedata.enterprise.internal.identity.ApplicationIdentity;
import com.renralia.securedata.enterprise.internal.util.FatalJavaFailureException;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;
import com.renralia.securedata.enterprise.internal.util.common;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns credentials into what a key request carries: an auth token inside
 * the request body, or an HTTP header.
 *
 * NOT FOR CUSTOMER USE
 */
public final class CredentialsEncoder {

	private CredentialsEncoder() {
	}

	/**
	 * Shared secret: base64 of HMAC-SHA256 keyed with the secret over the identity's DER;
	 * Kerberos: the session token; other credentials: null.
	 */
	public static String buildAuthToken(Credentials credentials, ApplicationIdentity identity)
			throws VeInternalException {
		if (credentials.isDestroyed()) {
			throw new CredentialException("Credential Destroyed");
		}
		if (credentials instanceof SharedSecretCredentials) {
			byte[] secret = ((SharedSecretCredentials) credentials).getSharedSecretUTF8();
			try {
				Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(new SecretKeySpec(secret, "HmacSHA256"));
				return common.base64encode(mac.doFinal(common.base64decode(identity.getEncodedIdentity())));
			} catch (GeneralSecurityException e) {
				throw new FatalJavaFailureException("Failed to compute the auth token", e);
			} finally {
				Arrays.fill(secret, (byte) 0);
			}
		}
		if (credentials instanceof KerberosTokenCredentials) {
			return ((KerberosTokenCredentials) credentials).getToken();
		}
		return null;
	}

	/**
	 * Username/password: the Basic authorization header; other credentials: null.
	 */
	public static AuthHeader buildAuthHeader(Credentials credentials) throws VeInternalException {
		if (credentials.isDestroyed()) {
			throw new CredentialException("Credential Destroyed");
		}
		if (credentials instanceof UsernamePasswordCredentials) {
			return ((UsernamePasswordCredentials) credentials).buildHeader();
		}
		return null;
	}
}
