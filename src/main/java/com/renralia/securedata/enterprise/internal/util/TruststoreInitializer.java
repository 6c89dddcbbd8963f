package com.renralia.securedata.enterprise.internal.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds the SSLContext that validates the KeyServer's certificate, from
 * the JVM default trust store or from PEM certificates.
 */
public final class TruststoreInitializer {

	/**
	 * The TLS protocol versions; toString gives the name SSLContext knows.
	 */
	public enum ProtocolType {
		TLSv12("TLSv1.2");

		private final String name;

		ProtocolType(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private TruststoreInitializer() {
	}

	/**
	 * @param trustStore the trusted certificates; null for the JVM default trust store
	 */
	public static SSLContext initTrustStore(KeyStore trustStore, ProtocolType protocol)
			throws GeneralSecurityException, IOException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trustStore);
		SSLContext context = SSLContext.getInstance(protocol.toString());
		context.init(null, tmf.getTrustManagers(), null);
		return context;
	}

	/**
	 * Trusts every certificate (BEGIN CERTIFICATE block) of the PEM text.
	 */
	public static SSLContext initTrustStoreFromText(String pemText) throws GeneralSecurityException, IOException {
		try (InputStream in = new ByteArrayInputStream(pemText.getBytes(StandardCharsets.US_ASCII))) {
			return initTrustStore(buildKeyStore(CertificateFactory.getInstance("X.509").generateCertificates(in)),
					ProtocolType.TLSv12);
		}
	}

	/**
	 * Trusts the X.509 certificates of every file in the folder.
	 */
	public static SSLContext initTrustStoreFromPath(String path) throws GeneralSecurityException, IOException {
		File[] files = new File(path).listFiles(File::isFile);
		if (files == null) {
			throw new IOException("Not a trust store folder: " + path);
		}
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		List<Certificate> certs = new ArrayList<>();
		for (File file : files) {
			try (InputStream in = new FileInputStream(file)) {
				certs.addAll(cf.generateCertificates(in));
			}
		}
		return initTrustStore(buildKeyStore(certs), ProtocolType.TLSv12);
	}

	private static KeyStore buildKeyStore(Collection<? extends Certificate> certs)
			throws GeneralSecurityException, IOException {
		if (certs.isEmpty()) {
			throw new CertificateException("No certificate found");
		}
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		ks.load(null, null);
		int i = 0;
		for (Certificate cert : certs) {
			ks.setCertificateEntry("cert" + i++, cert);
		}
		return ks;
	}
}
