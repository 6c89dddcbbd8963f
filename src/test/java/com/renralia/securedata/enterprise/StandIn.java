package com.renralia.securedata.enterprise;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.KeyServer;

/**
 * The stand-in key server the tests share, started once on a free port.
 */
final class StandIn {

	static final Path POLICY = Paths.get("stubs/server/clientPolicy.xml");
	static final String SECRET = "shared-secret";
	static final KeyServer SERVER;

	static {
		try {
			SERVER = KeyServer.start(new KeyServer.Settings());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private StandIn() {
	}

	static String host() {
		return "localhost:" + SERVER.getPort();
	}

	static String policyUrl() {
		return "https://" + host() + "/policy/clientPolicy.xml";
	}

	/** A builder pointed at the stand-in, its certificate and a policy file. */
	static LibraryContext.Builder builder(Path policy) throws VeException {
		return new LibraryContext.Builder().setKeyServerHost(host())
				.setTrustStorePath("file:" + SERVER.getPemPath()).setPolicyFilePath(policy.toString());
	}

	static LibraryContext library() throws VeException {
		return builder(POLICY).build();
	}

	/** A copy of the sample policy with one text replaced. */
	static Path policyWith(String from, String to) throws Exception {
		String xml = Files.readString(POLICY);
		if (!xml.contains(from)) {
			throw new IllegalArgumentException(from);
		}
		Path p = Files.createTempFile("clientPolicy", ".xml");
		Files.writeString(p, xml.replace(from, to));
		p.toFile().deleteOnExit();
		return p;
	}
}
