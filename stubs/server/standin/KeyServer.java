/*
 * A stand-in for the key server, for the tests, the example and a person trying the library.
 * The real key server can't be had here; this one serves the client policy, the district list
 * and symmetric keys over HTTPS on localhost, authenticates callers for real and derives each
 * key from a master secret and the identity. When asked, it starts an embedded Kerberos KDC
 * (Apache Kerby) and trades Kerberos service tickets for session tokens.
 */
package standin;

import com.renralia.securedata.enterprise.internal.util.asn.ASN1_GeneralizedTime;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_INTEGER;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_OCTET;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_OID;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_SEQUENCE;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_UTF8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivilegedExceptionAction;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The stand-in key server. Settings are read on each request, so a test may change them while it runs.
 */
public final class KeyServer {

	/** The server's data. */
	public static final class Settings {
		public int port = 0;
		public String domain = "example.com";
		/** District serial numbers, the current one first. */
		public List<String> districts = List.of("1700000000");
		public String masterSecret = "stand-in master secret";
		public String sharedSecret = "shared-secret";
		public Map<String, String> users = new LinkedHashMap<>(Map.of("alice", "alice-password"));
		public Path policyFile = Paths.get("stubs/server/clientPolicy.xml");
		/** Where the certificate files are written. */
		public Path workDir = Paths.get("target/keyserver");
	}

	private static final String NS = "http://www.renralia.com/xmlns/vspv1";
	public static final String REALM = "EXAMPLE.COM";

	public final Settings settings;
	/** Number of key requests answered with a key. */
	public final AtomicInteger keysIssued = new AtomicInteger();
	private final HttpsServer server;
	private final Path pem;
	/** Session tokens issued for Kerberos tickets. */
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private SimpleKdcServer kdc;
	private Subject service;

	private KeyServer(Settings settings) throws Exception {
		this.settings = settings;
		Files.createDirectories(settings.workDir);
		Path keystore = settings.workDir.resolve("server.p12");
		pem = settings.workDir.resolve("server.pem");
		Files.deleteIfExists(keystore);
		keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
				"-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-keystore", keystore.toString(),
				"-storetype", "PKCS12", "-storepass", "changeit");
		keytool("-exportcert", "-rfc", "-alias", "server", "-file", pem.toString(), "-keystore", keystore.toString(),
				"-storetype", "PKCS12", "-storepass", "changeit");

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore.toFile())) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLSv1.2");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), settings.port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/policy/clientPolicy.xml", ex -> {
			File policy = settings.policyFile.toFile();
			if (policy.isFile()) {
				reply(ex, 200, Files.readString(policy.toPath()));
			} else {
				reply(ex, 404, "no policy");
			}
		});
		server.createContext("/params/districts", ex -> reply(ex, 200, districtXml()));
		server.createContext("/v1/enroll", this::enroll);
		server.createContext("/v1/enroll/authenticationtoken", this::authenticationToken);
		server.start();
	}

	/** Starts the server with the given settings. */
	public static KeyServer start(Settings settings) throws Exception {
		return new KeyServer(settings);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The server certificate in PEM, for LibraryContext.Builder.setTrustStorePath("file:" + path). */
	public Path getPemPath() {
		return pem;
	}

	public void stop() throws Exception {
		server.stop(0);
		if (kdc != null) {
			kdc.stop();
		}
	}

	/**
	 * Starts an embedded KDC on a free loopback port, with realm EXAMPLE.COM, a principal for each
	 * user (with its password) and the service principal HTTP/localhost, whose key goes to a keytab
	 * this server logs in with. Sets java.security.krb5.conf to the KDC's krb5.conf.
	 *
	 * @return the krb5.conf path
	 */
	public synchronized Path startKdc() throws Exception {
		File dir = settings.workDir.resolve("kdc").toFile();
		if (kdc == null) {
			dir.mkdirs();
			kdc = new SimpleKdcServer();
			kdc.setWorkDir(dir);
			kdc.setKdcHost("localhost");
			kdc.setKdcRealm(REALM);
			kdc.setAllowUdp(false);
			try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				kdc.setKdcTcpPort(free.getLocalPort());
			}
			kdc.init();
			kdc.start();
			for (Map.Entry<String, String> user : settings.users.entrySet()) {
				kdc.createPrincipal(user.getKey(), user.getValue());
			}
			File keytab = new File(dir, "http.keytab");
			Files.deleteIfExists(keytab.toPath());
			kdc.createAndExportPrincipals(keytab, "HTTP/localhost");
			System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getPath());
			service = kerberosLogin("HTTP/localhost", null, keytab.toPath());
		}
		return dir.toPath().resolve("krb5.conf");
	}

	/**
	 * Logs in with the JAAS Krb5LoginModule: with a password, or with a keytab as an acceptor.
	 */
	public static Subject kerberosLogin(String principal, String password, Path keytab) throws LoginException {
		Map<String, String> options = new HashMap<>();
		options.put("principal", principal);
		options.put("refreshKrb5Config", "true");
		if (keytab != null) {
			options.put("useKeyTab", "true");
			options.put("keyTab", keytab.toString());
			options.put("storeKey", "true");
			options.put("isInitiator", "false");
			options.put("doNotPrompt", "true");
		}
		Configuration conf = new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] { new AppConfigurationEntry(
						"com.sun.security.auth.module.Krb5LoginModule",
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
			}
		};
		LoginContext login = new LoginContext("", new Subject(), callbacks -> {
			for (javax.security.auth.callback.Callback c : callbacks) {
				if (c instanceof NameCallback) {
					((NameCallback) c).setName(principal);
				} else if (c instanceof PasswordCallback) {
					((PasswordCallback) c).setPassword(password.toCharArray());
				}
			}
		}, conf);
		login.login();
		return login.getSubject();
	}

	/**
	 * Accepts the base64 GSS token of the Kerberos header and answers with a session token cookie.
	 */
	private void authenticationToken(HttpExchange ex) throws IOException {
		String ticket = ex.getRequestHeaders().getFirst("com.renralia.authentication.kerberos");
		boolean accepted = false;
		if (service != null && ticket != null) {
			try {
				byte[] in = Base64.getDecoder().decode(ticket);
				accepted = Subject.doAs(service, (PrivilegedExceptionAction<Boolean>) () -> {
					GSSContext context = GSSManager.getInstance().createContext((GSSCredential) null);
					context.acceptSecContext(in, 0, in.length);
					return context.isEstablished();
				});
			} catch (Exception e) {
				accepted = false;
			}
		}
		if (!accepted) {
			reply(ex, 401, "Unauthorized");
			return;
		}
		byte[] random = new byte[24];
		new SecureRandom().nextBytes(random);
		String token = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
		tokens.add(token);
		ex.getResponseHeaders().add("Set-Cookie", "com.renralia.authentication.token=" + token + "; Path=/; Secure");
		reply(ex, 200, "");
	}

	private static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + out);
		}
	}

	private String districtXml() {
		StringBuilder sb = new StringBuilder("<DistrictConfiguration domain=\"" + settings.domain
				+ "\" currentDistrict=\"" + settings.districts.get(0) + "\">");
		for (String serial : settings.districts) {
			sb.append("<District serialNumber=\"").append(serial).append("\"/>");
		}
		return sb.append("</DistrictConfiguration>").toString();
	}

	private void enroll(HttpExchange ex) throws IOException {
		String authToken;
		byte[] id;
		ASN1_SEQUENCE identity = new ASN1_SEQUENCE();
		ASN1_UTF8 domain = new ASN1_UTF8();
		ASN1_INTEGER serial = new ASN1_INTEGER();
		ASN1_OCTET appIdentity = new ASN1_OCTET();
		ASN1_INTEGER keySize = new ASN1_INTEGER();
		try {
			String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String request = null;
			for (String field : form.split("&")) {
				if (field.startsWith("request=")) {
					request = URLDecoder.decode(field.substring(8), StandardCharsets.UTF_8);
				}
			}
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(
					new String(Base64.getDecoder().decode(request), StandardCharsets.UTF_8))));
			Element token = (Element) doc.getElementsByTagName("vs:authToken").item(0);
			authToken = (token == null) ? null : token.getAttribute("value");
			id = Base64.getDecoder().decode(doc.getElementsByTagName("vs:id").item(0).getTextContent().trim());

			// SEQUENCE { domain, serial, type, OCTET STRING { SEQUENCE { name, time, application, algorithm, keySize, ... } } }
			identity.add(domain);
			identity.add(serial);
			identity.add(new ASN1_OID());
			identity.add(appIdentity);
			identity.parseDER(id);
			ASN1_SEQUENCE app = new ASN1_SEQUENCE();
			app.add(new ASN1_UTF8());
			app.add(new ASN1_GeneralizedTime());
			app.add(new ASN1_UTF8());
			app.add(new ASN1_OID());
			app.add(keySize);
			app.parseDER(appIdentity.getBytes());
		} catch (Exception e) {
			reply(ex, 200, response("301", "Invalid request", null));
			return;
		}

		if (!authenticated(ex.getRequestHeaders().getFirst("Authorization"), authToken, id)) {
			reply(ex, 401, "Unauthorized");
			return;
		}
		if (!settings.domain.equalsIgnoreCase(domain.getString())
				|| !settings.districts.contains(Long.toString(serial.getLong()))) {
			reply(ex, 200, response("302", "Unknown district", null));
			return;
		}
		try {
			byte[] key = Arrays.copyOf(hmac(settings.masterSecret, id), keySize.getInt() / 8);
			ASN1_SEQUENCE keyInfo = new ASN1_SEQUENCE();
			keyInfo.add(new ASN1_OID("2.16.840.1.101.3.4.1"));
			keyInfo.add(new ASN1_OCTET(key));
			ASN1_SEQUENCE answer = new ASN1_SEQUENCE();
			answer.add(keyInfo);
			answer.add(identity);
			keysIssued.incrementAndGet();
			reply(ex, 200, response("100", "Symmetric Key Follows",
					Base64.getEncoder().encodeToString(answer.encodeDer())));
		} catch (Exception e) {
			reply(ex, 200, response("300", "Internal error", null));
		}
	}

	/**
	 * Basic header against the users, else a live Kerberos session token, else the shared-secret
	 * token: base64(HMAC-SHA256(secret, identity DER)).
	 */
	private boolean authenticated(String authorization, String authToken, byte[] id) {
		if (authorization != null && authorization.startsWith("Basic ")) {
			String[] userPass = new String(Base64.getDecoder().decode(authorization.substring(6)),
					StandardCharsets.UTF_8).split(":", 2);
			return userPass.length == 2 && userPass[1].equals(settings.users.get(userPass[0]));
		}
		return authToken != null && (tokens.contains(authToken) || MessageDigest.isEqual(authToken.getBytes(StandardCharsets.US_ASCII),
				Base64.getEncoder().encode(hmac(settings.sharedSecret, id))));
	}

	private static byte[] hmac(String secret, byte[] data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return mac.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String response(String code, String message, String key) {
		return "<vs:response xmlns:vs=\"" + NS + "\" code=\"" + code + "\" message=\"" + message + "\"><vs:body>"
				+ ((key == null) ? "" : "<vs:symmetricKey>" + key + "</vs:symmetricKey>")
				+ "</vs:body></vs:response>";
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/**
	 * Starts the server and prints what a client needs. Arguments (all optional):
	 * port=8443 domain=example.com districts=1700000000,1600000000 policy=stubs/server/clientPolicy.xml
	 * sharedSecret=... masterSecret=... user=name:password kdc=true
	 */
	public static void main(String[] args) throws Exception {
		Settings s = new Settings();
		boolean kdc = false;
		for (String arg : args) {
			String[] kv = arg.split("=", 2);
			switch (kv[0]) {
			case "port": s.port = Integer.parseInt(kv[1]); break;
			case "domain": s.domain = kv[1]; break;
			case "districts": s.districts = List.of(kv[1].split(",")); break;
			case "policy": s.policyFile = Paths.get(kv[1]); break;
			case "sharedSecret": s.sharedSecret = kv[1]; break;
			case "masterSecret": s.masterSecret = kv[1]; break;
			case "user": s.users.put(kv[1].split(":", 2)[0], kv[1].split(":", 2)[1]); break;
			case "kdc": kdc = Boolean.parseBoolean(kv[1]); break;
			default: throw new IllegalArgumentException("Unknown setting: " + arg);
			}
		}
		KeyServer ks = start(s);
		System.out.println("Stand-in key server on https://localhost:" + ks.getPort());
		System.out.println("  keyServerHost : localhost:" + ks.getPort());
		System.out.println("  trustStore    : file:" + ks.getPemPath().toAbsolutePath());
		System.out.println("  policy URL    : https://localhost:" + ks.getPort() + "/policy/clientPolicy.xml");
		System.out.println("  policy file   : " + s.policyFile.toAbsolutePath());
		System.out.println("  domain        : " + s.domain + " districts " + s.districts);
		System.out.println("  shared secret : " + s.sharedSecret);
		System.out.println("  users         : " + s.users);
		if (kdc) {
			System.out.println("  krb5.conf     : " + ks.startKdc().toAbsolutePath());
			System.out.println("  Kerberos      : realm " + REALM + ", service HTTP/localhost, a principal per user");
		}
	}
}
