package example;

import com.renralia.securedata.enterprise.FPE;
import com.renralia.securedata.enterprise.LibraryContext;

/**
 * Protects and accesses values through the stand-in key server.
 * Arguments: keyServerHost (localhost:port) pemPath policy (a file path or an https URL) [sharedSecret]
 */
public class Example {

	public static void main(String[] args) throws Exception {
		LibraryContext.Builder builder = new LibraryContext.Builder()
				.setKeyServerHost(args[0])
				.setTrustStorePath("file:" + args[1]);
		if (args[2].startsWith("https:")) {
			builder.setPolicyURL(args[2]);
		} else {
			builder.setPolicyFilePath(args[2]);
		}
		LibraryContext library = builder.build();
		String secret = (args.length > 3) ? args[3] : "shared-secret";

		for (String[] job : new String[][] { { "PREDEFINED::AUTO_FPE2", "Card 4111-1111-1111-1111, PIN 1234" },
				{ "DIGITS", "0123456789" } }) {
			FPE fpe = library.getFPEBuilder(job[0]).setSharedSecret(secret).setIdentity("alice@example.com").build();
			String cipher = fpe.protect(job[1]);
			System.out.println(job[0] + ": " + job[1] + " -> " + cipher + " -> " + fpe.access(cipher));
			fpe.delete();
		}
		library.delete();
	}
}
