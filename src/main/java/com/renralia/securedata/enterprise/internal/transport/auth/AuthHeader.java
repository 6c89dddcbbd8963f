/*
 * Holds an immutable header name and value; CredentialsEncoder.buildAuthHeader returns one for
 * username and password credentials.
 */
package com.renralia.securedata.enterprise.internal.transport.auth;

/**
 * An HTTP header carrying credentials.
 */
public class AuthHeader {

	private final String name;
	private final String value;

	public AuthHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
