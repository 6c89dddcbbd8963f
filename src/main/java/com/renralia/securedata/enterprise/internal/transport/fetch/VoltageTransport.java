/*
 * Fetches keys, district parameters, district lists, policy XML and auth tokens from a key server,
 * and posts telemetry, all through one HttpProvider made in the constructor. Most methods build
 * their URL the same way: an explicit key server host from the Domain wins; otherwise the host is
 * DEFAULT_URL_PREFIX plus the district domain name taken from the Domain's policy. GET-based
 * fetches share retrieveData, which turns any non-200 reply into an HttpException. The public
 * downloadKey checks its inputs and the domain, builds the request text, and hands it to a private
 * overload that posts it and parses the reply into key bytes.
 */
package com.renralia.securedata.enterprise.internal.transport.fetch;

import com.renralia.securedata.enterprise.VeException;
import com.renralia.securedata.enterprise.internal.district.DistrictParams;
import com.renralia.securedata.enterprise.internal.domain.Domain;
import com.renralia.securedata.enterprise.internal.identity.ApplicationIdentity;
import com.renralia.securedata.enterprise.internal.key.VoltageKey;
import com.renralia.securedata.enterprise.internal.transport.ClientId;
import com.renralia.securedata.enterprise.internal.transport.auth.AuthHeader;
import com.renralia.securedata.enterprise.internal.transport.auth.Credentials;
import com.renralia.securedata.enterprise.internal.transport.auth.CredentialsEncoder;
import com.renralia.securedata.enterprise.internal.transport.exception.HttpException;
import com.renralia.securedata.enterprise.internal.transport.exception.KeyAuthenticationException;
import com.renralia.securedata.enterprise.internal.transport.exception.KeyFetchException;
import com.renralia.securedata.enterprise.internal.transport.http.HttpProvider;
import com.renralia.securedata.enterprise.internal.transport.http.HttpProviderFactory;
import com.renralia.securedata.enterprise.internal.transport.http.HttpResponse;
import com.renralia.securedata.enterprise.internal.util.VeArgumentException;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;
import com.renralia.securedata.enterprise.internal.util.common;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoltageTransport {

	private static final Logger log = LoggerFactory.getLogger(VoltageTransport.class.getName());

	/**
	 * With no explicit host, this prefix forms the host name; for district domain "example.com"
	 * the host becomes "voltage-pp-0000.example.com".
	 */
	public static final String DEFAULT_URL_PREFIX = "voltage-pp-0000";
	public static final String KEY_SERVER_URL = "https://%1$s/v1/enroll";
	/**
	 * The trailing slash matters because getDistrictParameter appends the district name directly
	 * to this URL.
	 */
	public static final String DISTRICT_PARAM_URL = "https://%1$s/params/";
	public static final String DISTRICT_LIST_URL = "https://%1$s/params/districts";
	public static final String POLICY_REQ_URL = "https://%1$s/policy/clientPolicy.xml";
	public static final String AUTH_TOKEN_URL = "https://%1$s/v1/enroll/authenticationtoken";

	/**
	 * Sent on policy requests only when a client id with a non-empty value exists.
	 */
	private static final String POLICY_REQUEST_HEADER = "com.renralia.clientId";

	/** Header key used to set the Kerberos authentication ticket. */
	public static String KERBEROS_AUTH_HEADER = "com.renralia.authentication.kerberos";

	/** Cookie name carrying the authentication token returned by the server. */
	public static String AUTH_TOKEN_IN_COOKIE = "com.renralia.authentication.token";

	public static String TELEMETRY_TOKEN_COOKIE = "com.renralia.telemetry.authentication.token";
	/**
	 * submitTelemetry puts its auth string, unchanged, under this header name.
	 */
	public static String TELEMETRY_TOKEN_AUTH_HEADER = "Authorization";

	/** The POST form attribute name used to carry the Key Request data. */
	private static final String REQUEST_POST_PARAM = "request";

	/**
	 * The private downloadKey maps this status to KeyAuthenticationException; any other non-OK
	 * status becomes an HttpException that is wrapped in KeyFetchException.
	 */
	public static final int HTTP_RESPONSE_CODE_AUTH_FAILURE = 401;
	public static final int HTTP_RESPONSE_CODE_DOWNLOAD_SUCCESS = 200;

	/**
	 * Fallback timeout used when the requested timeout is outside 1 to 300.
	 */
	private static final int TRANSPORT_TIMEOUT = 10;

	private final Domain domain;
	private final ClientId clientId;
	private final SSLContext sslContext;
	private final HttpProvider httpProvider;
	private final int networkTimeout;
	private static AtomicReference<byte[]> telemetryToken;

	/**
	 * Static, so every instance shares these helpers; the factory is read only in the constructor,
	 * so replacing it affects only instances built afterwards.
	 */
	protected static KeyRequestBuilder keyRequestBuilder = new KeyRequestBuilder();
	protected static KeyResponseParser keyResponseParser = new KeyResponseParser();
	protected static HttpProviderFactory httpProviderfactory = new HttpProviderFactory();

	/**
	 * Initializes all the internal fields.
	 *
	 * @param domain
	 * @param clientId
	 * @param sslContext
	 * @param timeout
	 * @throws VeException
	 * @throws VeArgumentException
	 */
	public VoltageTransport(SSLContext sslContext, Domain domain, ClientId clientId, int timeout)
			throws VeException, VeArgumentException {
		common.ensureNotNull(sslContext, "sslContext");
		this.sslContext = sslContext;
		this.domain = domain;
		this.clientId = clientId;

		if (this.sslContext == null) {
			throw new VeException("Parameter value cannot be null:  sslContext was not provided");
		}

		// Worked cases: timeout 0 or 301 gives 10, while 60 is kept as 60.
		if (timeout < 1 || timeout > 300) {
			this.networkTimeout = TRANSPORT_TIMEOUT;
		} else {
			this.networkTimeout = timeout;
		}
		// The provider is created once here and reused for every request this instance makes, with
		// networkTimeout as its timeout.
		this.httpProvider = httpProviderfactory.getProvider(sslContext, networkTimeout);
	}

	/**
	 * Downloads key from server.
	 * 
	 * @param identity
	 * @param credentials
	 * @return
	 * @throws VeInternalException
	 * @throws VeException
	 */
	public VoltageKey downloadKey(ApplicationIdentity identity, Credentials credentials)
			throws VeInternalException, VeException {

		// Both null checks run before any URL is built or any request is sent.
		if (identity == null) {
			log.error("downloadKey: Invalid null identity");
			throw new KeyFetchException("Parameter value cannot be null:  identity");
		}

		if (credentials == null) {
			log.error("downloadKey: Invalid null credentials");
			throw new KeyFetchException("Parameter value cannot be null:  credentials");
		}

		// Build the key server URL.
		String url;
		// The fallback branch dereferences domain.getPolicy(), so without an explicit host the
		// Domain must carry a policy.
		String serverHost = domain.getKeyServerHost();
		if (serverHost != null && !serverHost.isEmpty()) {
			// Explicit key server host was set; use it.
			url = String.format(KEY_SERVER_URL, serverHost);
		} else {
			// No explicit key server host was set; implicitly derive the
			// key server host from the policy information.
			// > host = DEFAULT_URL_PREFIX + "." + DOMAIN_NAME_FROM_POLICY
			// > url = "https://" + host + "/v1/enroll"
			String loc = DEFAULT_URL_PREFIX + "." + domain.getPolicy().getPolicyParams().getDistrictDomainName();
			url = String.format(KEY_SERVER_URL, loc);
		}

		// Runs only when a policy is present; the comparison ignores case, so "Example.COM"
		// matches "example.com". A mismatch throws before any network call.
		if (this.domain.getPolicy() != null && !this.domain.getPolicy().getPolicyParams().getDistrictDomainName()
				.equalsIgnoreCase(identity.getDistrict().getDomain())) {
			log.error("downloadKey: Can't request key for mismatching domain: '{}':'{}'",
					this.domain.getPolicy().getPolicyParams().getDistrictDomainName(),
					identity.getDistrict().getDomain());
			throw new KeyFetchException(
					"Requesting key from domain other than one associated with VoltageTransport object");
		}
		String fullIdentity = identity.buildFullIdentity();
		log.info("Download key with identity: " + fullIdentity + " from url: " + url);

		identity.getAlgorithm();

		String encodedId = identity.getEncodedIdentity();
		// The auth token, built from credentials and identity, goes into the request text, while
		// the header below is built from the credentials alone.
		String authToken = CredentialsEncoder.buildAuthToken(credentials, identity);

		AuthHeader authHeader = CredentialsEncoder.buildAuthHeader(credentials);

		// clientId must be non-null here, unlike getPolicyFromUrl, which tolerates a null
		// clientId.
		String keyRequest = keyRequestBuilder.buildRequest(clientId.getValue(), encodedId, authToken);

		byte[] rawKeyBytes = downloadKey(url, keyRequest, authHeader);
		// The raw bytes are wrapped together with the domain, identity and credentials used to
		// fetch them.
		VoltageKey key = new VoltageKey(domain, identity, credentials, rawKeyBytes);
		log.info("Successfully downloaded key with identity:" + fullIdentity);
		return key;
	}

	/**
	 * Retrieves a district parameter.
	 *
	 * @param district
	 * @param districtType
	 * @return
	 * @throws VeException
	 * @throws VeInternalException
	 */
	public String getDistrictParameter(String district, DistrictParams.DistrictType districtType)
			throws VeException, VeInternalException {

		Map<String, String> headers = new HashMap<String, String>();
		String url;
		String serverHost = domain.getKeyServerHost();
		if (serverHost != null && !serverHost.isEmpty()) {
			url = String.format(DISTRICT_PARAM_URL, serverHost);
		} else {
			String loc = DEFAULT_URL_PREFIX + "." + domain.getPolicy().getPolicyParams().getDistrictDomainName();
			url = String.format(DISTRICT_PARAM_URL, loc);
		}
		// final URL
		String reqUrl = url + district;

		if (districtType == DistrictParams.DistrictType.IETF) {
			reqUrl += ".ietf";
		} else if (districtType == DistrictParams.DistrictType.PEM) {
			reqUrl += ".pem";
		}
		log.info("District param info retrieved from: {}", reqUrl);
		return retrieveData(this.httpProvider, reqUrl, headers);
	}

	/**
	 * Retrieves district names.
	 *
	 * @param domain
	 * @return
	 * @throws HttpException
	 */
	public String getDomainDistricts(String domain) throws HttpException {

		Map<String, String> headers = new HashMap<String, String>();
		String url;
		// The parameter named domain shadows the field: this.domain supplies only the explicit
		// host, and the fallback builds the host from the parameter string, so this path does not
		// read the policy.
		String serverHost = this.domain.getKeyServerHost();
		if (serverHost != null && !serverHost.isEmpty()) {
			url = String.format(DISTRICT_LIST_URL, serverHost);
		} else {
			String loc = DEFAULT_URL_PREFIX + "." + domain;
			url = String.format(DISTRICT_LIST_URL, loc);
		}
		String districtListXml = retrieveData(this.httpProvider, url, headers);
		// Logged only after retrieveData returns, since a failure throws first.
		log.info("District list info retrieved from: {}", url);
		return districtListXml;
	}

	/**
	 * Retrieves policy from domain server.
	 *
	 * @param url
	 * @return
	 * @throws HttpException
	 */
	public String getPolicyFromUrl(String url) throws HttpException {
		Map<String, String> headers = new HashMap<String, String>();

		// Without a client id value the request is sent with no headers.
		if (clientId != null && clientId.getValue().length() > 0) {
			headers.put(POLICY_REQUEST_HEADER, clientId.getValue());
		}

		// The URL is used as passed in; it is not derived from the Domain.
		String policyXml = retrieveData(this.httpProvider, url, headers);
		log.info("Policy info retrieved from: {}", url);
		return policyXml;
	}

	public String getAuthToken(String ticket) throws VeException, VeInternalException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(KERBEROS_AUTH_HEADER, ticket);

		String url;
		String serverHost = domain.getKeyServerHost();
		if (serverHost != null && !serverHost.isEmpty()) {
			url = String.format(AUTH_TOKEN_URL, serverHost);
		} else {
			String loc = DEFAULT_URL_PREFIX + "." + domain.getPolicy().getPolicyParams().getDistrictDomainName();
			url = String.format(AUTH_TOKEN_URL, loc);
		}
		// Calls the provider directly rather than retrieveData because the result comes from a
		// cookie, not from the body.
		HttpResponse httpResponse = httpProvider.get(url, headers);
		if (!httpResponse.isStatusOK()) {
			log.error("failed to request Auth Token from SDA: {}", httpResponse.getStatusCode());
			throw new HttpException("Auth token request to server failed: " + httpResponse);
		}

		// Returns null when the reply has no cookie with this name.
		return httpResponse.getCookies().get(AUTH_TOKEN_IN_COOKIE);
	}

	public void submitTelemetry(String url, String data, String auth) throws HttpException, VeArgumentException {
		Map<String, String> headers = new HashMap<String, String>();

		// All three arguments are validated before any header is set or request sent.
		common.ensureStringNotNullOrEmpty(url, "url");
		common.ensureStringNotNullOrEmpty(data, "data");
		common.ensureStringNotNullOrEmpty(auth, "auth");

		headers.put(VoltageTransport.TELEMETRY_TOKEN_AUTH_HEADER, auth);
		// data is posted as the raw request body, not as form fields.
		HttpResponse httpResponse = httpProvider.post(url, data, headers);
		if (!httpResponse.isStatusOK()) {
			log.error("Failed to submit telemetry to {}, response: {}", url, httpResponse.getStatusCode());
			throw new HttpException("Did not receive OK status from key server connection; "
					+ "check key server logs for details; " + httpResponse);
		}
		log.info("Submitted Telemetry to {}", url);
	}

	/**
	 * Retrieves data from server.
	 *
	 * @param httpProv
	 * @param url
	 * @param headers
	 * @return
	 * @throws HttpException
	 */
	private String retrieveData(HttpProvider httpProv, String url, Map<String, String> headers) throws HttpException {
		log.info("Calling HttpProve.get() ");
		// Shared by the district parameter, district list and policy fetches; only status 200
		// counts as success.
		HttpResponse httpResponse = httpProv.get(url, headers);
		if (!httpResponse.isStatusOK()) {
			log.error("Failed to retrieve data: server response:{}", httpResponse.getStatusCode());
			throw new HttpException("Data request to server failed; " + httpResponse);
		}

		// The body can be null when the reply has no entity.
		String result = httpResponse.getBody();
		log.info("Processed the httpResponse");
		return result;
	}

	/**
	 * Retrieves key bytes from server.
	 *
	 * @param keyServerUrl
	 * @param keyRequest
	 * @param authHeader
	 * @return
	 * @throws KeyFetchException
	 */
	private byte[] downloadKey(String keyServerUrl, String keyRequest, AuthHeader authHeader) throws KeyFetchException {
		Map<String, String> headers = new HashMap<String, String>();
		// A null auth header means the key request is posted with no extra headers.
		if (authHeader != null) {
			headers.put(authHeader.getName(), authHeader.getValue());
		}

		// The request text is UTF-8 encoded and then base64 encoded before being sent in the
		// "request" form field.
		String base64KeyRequest = common.base64encode(keyRequest.getBytes(StandardCharsets.UTF_8));
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put(REQUEST_POST_PARAM, base64KeyRequest);
		HttpResponse httpResponse = null;
		try {
			// Uses the form-field post overload, so the body is URL-encoded form data.
			httpResponse = httpProvider.post(keyServerUrl, postParams, headers);
			if (!httpResponse.isStatusOK()) {
				if (httpResponse.getStatusCode() == HTTP_RESPONSE_CODE_AUTH_FAILURE) {
					log.error("Failed to get key from {} due to AUTH_FAILURE", keyServerUrl);
					throw new KeyAuthenticationException(HTTP_RESPONSE_CODE_AUTH_FAILURE, "Key request failed: AUTH_FAILURE");
				}
				log.error("Failed to request key from {}, server response: {}", keyServerUrl, httpResponse.getStatusCode());
				throw new HttpException("Did not receive OK status from key server connection; "
						+ "check key server logs for details; " + httpResponse);
			}
		} catch (HttpException e) {
			log.error("Failed to request key from {}, caught exception: {}", keyServerUrl, e);
			throw new KeyFetchException("Failed to download key from key server", e);
		} 

		// httpResponse is non-null here because a failed post or a non-OK status always leaves the
		// method through a throw.
		return keyResponseParser.parseFromString(httpResponse.getBody());
	}
}
