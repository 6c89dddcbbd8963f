package com.renralia.securedata.enterprise.internal.util;

import com.renralia.securedata.enterprise.VeException;
import com.renralia.securedata.enterprise.internal.transport.fetch.VoltageTransport;

import java.util.Base64;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Obtains a Kerberos service ticket for the KeyServer, with the JDK GSS-API,
 * and trades it for the KeyServer's authentication token. The caller must
 * run inside the Subject of a Kerberos login.
 */
public final class KerberosTicketGenerator {

	private static final String KERBEROS_V5_MECH = "1.2.840.113554.1.2.2";

	private KerberosTicketGenerator() {
	}

	/**
	 * @param hostName the KeyServer's host; the service is HTTP@hostName
	 * @return the base64 GSS token that carries the service ticket
	 */
	public static String buildTicket(String hostName) throws GSSException {
		GSSManager manager = GSSManager.getInstance();
		Oid mech = new Oid(KERBEROS_V5_MECH);
		GSSName server = manager.createName("HTTP@" + hostName, GSSName.NT_HOSTBASED_SERVICE);
		GSSContext context = manager.createContext(server, mech, null, GSSContext.DEFAULT_LIFETIME);
		try {
			context.requestMutualAuth(false);
			byte[] token = context.initSecContext(new byte[0], 0, 0);
			return Base64.getEncoder().encodeToString(token);
		} finally {
			context.dispose();
		}
	}

	/**
	 * @return the authentication token the KeyServer gives for the ticket
	 */
	public static String getToken(VoltageTransport transport, String ticket) throws VeException, VeInternalException {
		String token = transport.getAuthToken(ticket);
		if (token == null || token.isEmpty()) {
			throw new VeException("No authentication token in the KeyServer's response.");
		}
		return token;
	}
}
