package com.renralia.securedata.enterprise.internal.transport.auth;

import com.renralia.securedata.enterprise.internal.telemetry.AuthType;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;

/**
 * Base class of the credentials a caller authenticates to the KeyServer with.
 *
 * NOT FOR CUSTOMER USE
 */
public abstract class Credentials {

	private final AuthType authType;

	/**
	 * Set by destroy; a destroyed credential can no longer be used.
	 */
	protected boolean destroyed = false;

	/**
	 * Cached by the subclass constructor from getHash().
	 */
	protected int hashcode;

	protected Credentials(AuthType authType) {
		this.authType = authType;
	}

	public AuthType getAuthType() {
		return authType;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	@Override
	public int hashCode() {
		return hashcode;
	}

	/**
	 * @return a digest that identifies the credential without revealing it
	 */
	public abstract String getHash() throws VeInternalException;

	@Override
	public abstract Credentials clone();

	/**
	 * Clears the secret from memory.
	 */
	public abstract void destroy();
}
