/*
 * Builds a library context from the arguments, optionally trades a Kerberos login for a session
 * token, then protects and accesses two sample values, deleting each FPE object before the
 * library.
 */
package example;

import com.renralia.securedata.enterprise.FPE;
import com.renralia.securedata.enterprise.LibraryContext;

import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

import standin.KeyServer;

/**
 * Protects and accesses values through the stand-in key server.
 * Arguments: keyServerHost (localhost:port) pemPath policy (a file path or an https URL)
 * [sharedSecret | kerberos=user:password]; with kerberos, the policy must be the URL.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		LibraryContext.Builder builder = new LibraryContext.Builder()
				.setKeyServerHost(args[0])
				.setTrustStorePath("file:" + args[1]);
		// An https prefix selects a policy URL; anything else is read as a file path.
		if (args[2].startsWith("https:")) {
			builder.setPolicyURL(args[2]);
		} else {
			builder.setPolicyFilePath(args[2]);
		}
		LibraryContext library = builder.build();
		String secret = (args.length > 3) ? args[3] : "shared-secret";
		String token = null;
		if (secret.startsWith("kerberos=")) {
			// Strips the 9-character kerberos= prefix; the split limit of 2 keeps later colons in
			// the password, so u:p:q gives user u and password p:q.
			String[] user = secret.substring(9).split(":", 2);
			Subject subject = KeyServer.kerberosLogin(user[0], user[1], null);
			token = Subject.doAs(subject, (PrivilegedExceptionAction<String>) library::getAuthenticationToken);
			System.out.println("Kerberos session token: " + token);
		}

		for (String[] job : new String[][] { { "PREDEFINED::AUTO_FPE2", "Card 4111-1111-1111-1111, PIN 1234" },
				{ "DIGITS", "0123456789" } }) {
			FPE.Builder fpeBuilder = library.getFPEBuilder(job[0]).setIdentity("alice@example.com");
			// When a Kerberos token was obtained, it replaces the shared secret for every FPE
			// object.
			FPE fpe = ((token == null) ? fpeBuilder.setSharedSecret(secret) : fpeBuilder.setAuthenticationToken(token)).build();
			String cipher = fpe.protect(job[1]);
			System.out.println(job[0] + ": " + job[1] + " -> " + cipher + " -> " + fpe.access(cipher));
			fpe.delete();
		}
		library.delete();
	}
}
