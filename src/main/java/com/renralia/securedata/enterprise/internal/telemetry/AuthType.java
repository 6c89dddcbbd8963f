package com.renralia.securedata.enterprise.internal.telemetry;

/**
 * The kind of credentials a caller authenticates with.
 */
public enum AuthType {
	SharedSecret,
	UserPassword,
	ClientCertificate,
	Kerberos
}
