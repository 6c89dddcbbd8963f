/*
 * Checks internal rules one helper at a time, with no key server: Java version parsing, the
 * escaped client id value, enum lookup by string, the printout of an unset format, and ASN.1 time
 * and length parsing. It also covers stored district parameters, district list and district id
 * parsing, and the HTTP provider reading a reply with no body from a local HttpServer.
 */
package com.renralia.securedata.enterprise.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import com.renralia.securedata.enterprise.internal.district.DistrictParams;
import com.renralia.securedata.enterprise.internal.district.parse.DistrictsTag;
import com.renralia.securedata.enterprise.internal.domain.InvalidDomainException;
import com.renralia.securedata.enterprise.internal.format.FormatEmbeddedVLS;
import com.renralia.securedata.enterprise.internal.format.FormatType;
import com.renralia.securedata.enterprise.internal.policy.Policy;
import com.renralia.securedata.enterprise.internal.transport.ClientId;
import com.renralia.securedata.enterprise.internal.transport.fetch.District;
import com.renralia.securedata.enterprise.internal.transport.http.ApacheHttpClient4xProvider;
import com.renralia.securedata.enterprise.internal.transport.http.HttpResponse;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_Exception;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_GeneralizedTime;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_OCTET;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_UTC_TIME;

class InternalRulesTest {

	/**
	 * In java mode "_" separates parts like a dot, while "+8" is dropped and "-ea" is cut off,
	 * leaving 0 in the missing parts; text that does not parse yields 0.0.0.0. The single-argument
	 * constructor throws NumberFormatException on "6.x" instead.
	 */
	@Test
	void javaVersionStrings() {
		SoftwareVersion java8 = new SoftwareVersion("1.8.0_151", SoftwareVersion.versionStringType.java, true);
		assertEquals("1.8.0.151", java8.toString());
		// Four ints compare equal to the parsed parts, and 151 against 152 gives a negative
		// result.
		assertEquals(0, java8.compareTo(1, 8, 0, 151));
		assertTrue(java8.compareTo(new SoftwareVersion("1.8.0.152")) < 0);
		assertEquals("17.0.15.0", new SoftwareVersion("17.0.15+8", SoftwareVersion.versionStringType.java, true).toString());
		assertEquals("21.0.0.0", new SoftwareVersion("21-ea", SoftwareVersion.versionStringType.java, true).toString());
		assertEquals("0.0.0.0", new SoftwareVersion("x.y", SoftwareVersion.versionStringType.java, true).toString());
		assertThrows(NumberFormatException.class, () -> new SoftwareVersion("6.x"));
	}

	@Test
	void clientIdValueIsEscapedAndLeavesOutUnnamedParts() {
		// A LinkedHashMap keeps the extension order that the expected string relies on.
		Map<String, String> ext = new LinkedHashMap<>();
		ext.put("k y", "a\"b;c");
		// The null device name and version leave the device part out. Parts are joined by ";" and
		// name and version by "/". The extension is form-encoded, so the space becomes "+", the
		// quote "%22" and the semicolon "%3B"; the key "k y", for example, appears as "k+y".
		String value = new ClientId("app", "1.0", null, null, "Linux", "6.1", ext).getValue();
		assertEquals("product=app/1.0;api=" + BuildConfig.NAME + "/" + BuildConfig.VERSION + ";os=Linux/6.1;k+y=a%22b%3Bc",
				value);
	}

	@Test
	void unknownEnumStringsResolveToUnknown() {
		// Both an unknown string and null map to FormatType.unknown instead of throwing.
		assertEquals(FormatType.EmbeddedVLS, FormatType.fromStrValue("EmbeddedVLS"));
		assertEquals(FormatType.unknown, FormatType.fromStrValue("Nope"));
		assertEquals(FormatType.unknown, FormatType.fromStrValue(null));
	}

	@Test
	void embeddedFormatPrintsUnsetFlags() {
		// A fresh FormatEmbeddedVLS prints null for its unset unicode and ignoreOutOfRange flags,
		// and those two lines come last.
		assertTrue(new FormatEmbeddedVLS().toString().endsWith("unicode: null\nignoreOutOfRange: null"));
	}

	@Test
	void asnTimesAreUtcAndUtcTimeHasATwoDigitYear() throws Exception {
		// A default zone away from UTC (+05:30) would shift the instant if parsing used it, and
		// the finally block restores the default so other tests see the usual zone. The two-digit
		// year "07" reads as 2007, and getBytes gives the same text back.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			ASN1_UTC_TIME utc = new ASN1_UTC_TIME();
			utc.setZTimeString("070101000000Z");
			assertEquals(Instant.parse("2007-01-01T00:00:00Z"), utc.getTime().toInstant());
			assertEquals("070101000000Z", new String(utc.getBytes()));
			assertEquals(Instant.parse("2007-01-01T00:00:00Z"),
					new ASN1_GeneralizedTime("20070101000000Z").getTime().toInstant());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void asnInputThatDoesNotParseIsRejected() {
		// Fractional seconds in a generalized time and a UTC time with only ten digits both give
		// ASN1_Exception.
		assertThrows(ASN1_Exception.class, () -> new ASN1_GeneralizedTime("20070101000000.5Z"));
		assertThrows(ASN1_Exception.class, () -> new ASN1_UTC_TIME().setZTimeString("0701010000Z"));
		// a four-byte length of 0x80000000
		assertThrows(ASN1_Exception.class, () -> new ASN1_OCTET().parseDER(new byte[] { 4, -124, -128, 0, 0, 0 }));
	}

	@Test
	void storedDistrictParamsKeepTheirData() throws Exception {
		// The Policy needs the sample policy XML and a district configuration with a current
		// district before a DistrictParams can be built on it.
		Policy p = new Policy.Builder("example.com")
				.setPolicyXMLString(Files.readString(Path.of("stubs/server/clientPolicy.xml")))
				.setDistrictXMLString("<DistrictConfiguration currentDistrict=\"1700000000\"/>").build();
		// The stored form is read back with a null id and type, yet getParamData still returns
		// "params", so the storage string alone carries the data.
		String stored = new DistrictParams("params", "example.com#1700000000", DistrictParams.DistrictType.PEM, p)
				.toStorage();
		assertEquals("params", new DistrictParams(stored, null, null, p).getParamData());
	}

	@Test
	void districtsAreListedWithoutACurrentDistrict() throws Exception {
		DistrictsTag tag = new DistrictsTag();
		// The configuration has no currentDistrict attribute, yet the serial of each District
		// element is still listed.
		tag.parse("<DistrictConfiguration domain=\"example.com\"><District serialNumber=\"1700000000\"/></DistrictConfiguration>");
		assertEquals(List.of("1700000000"), tag.getDistrictsList());
	}

	@Test
	void nonNumericDistrictSerialIsAnInvalidDomain() {
		// The id holds a second "#", so the serial part is "1700000000#2", which is not a number,
		// and validate throws InvalidDomainException.
		assertThrows(InvalidDomainException.class, () -> new District("example.com#1700000000#2").validate());
	}

	@Test
	void providerWithOnlyATimeoutReadsAReplyWithoutEntity() throws Exception {
		// Port 0 on loopback takes a free port, and the 204 reply sent with length -1 has no body.
		// The provider gets only a timeout, and getBody returns null rather than an empty body;
		// stop(0) in finally frees the port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> ex.sendResponseHeaders(204, -1));
		server.start();
		try {
			HttpResponse reply = new ApacheHttpClient4xProvider(5)
					.get("http://127.0.0.1:" + server.getAddress().getPort() + "/", Map.of());
			assertEquals(204, reply.getStatusCode());
			assertNull(reply.getBody());
		} finally {
			server.stop(0);
		}
	}
}
