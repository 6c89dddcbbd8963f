package com.renralia.securedata.enterprise.internal.transport.http;

import com.renralia.securedata.enterprise.ErrorCodes;
import com.renralia.securedata.enterprise.VeException;
import com.renralia.securedata.enterprise.internal.transport.exception.HttpException;
import com.renralia.securedata.enterprise.internal.util.TruststoreInitializer;

import java.io.Closeable;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * One pooled Apache client per instance. https uses the given SSLContext; plain http is also
 * registered. The timeout, in seconds, applies to the pool lease, the connect and socket reads.
 */
public class ApacheHttpClient4xProvider implements HttpProvider {
	private static final Logger log = LoggerFactory.getLogger(ApacheHttpClient4xProvider.class.getName());
	private static final String CONTENT_TYPE = "application/json";
	private static final Charset CONTENT_ENCODING = Charset.forName("UTF-8");

	private PoolingHttpClientConnectionManager CONNECTION_MANAGER;
	private ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	private CloseableHttpClient HTTP_CLIENT = null;
	private int timeOut;

	/**
	 * Any failure while building the SSL socket factory becomes a RuntimeException. The pool
	 * allows 50 connections per route and 200 in total.
	 */
	private void initialize(SSLContext ssl_context) {
		Registry<ConnectionSocketFactory> socketFactoryRegistry;
		try {
			SSLConnectionSocketFactory socketFactory = new SSLConnectionSocketFactory(ssl_context);

			socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
					.register("https", socketFactory)
					.register("http", new PlainConnectionSocketFactory()).build();
		} catch (Exception e) {
			log.error("Failed to initialize SSLConnectionSocketFactory: {}", e);
			throw new RuntimeException("Failed to initialize SSLConnectionSocketFactory", e);
		}

		CONNECTION_MANAGER = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
		CONNECTION_MANAGER.setDefaultMaxPerRoute(50);
		CONNECTION_MANAGER.setMaxTotal(200);
	}

	/**
	 * Creates a new instance of the provider without an explicit SSLContext.
	 *
	 * @param timeOut the timeout in seconds
	 * @throws com.renralia.securedata.enterprise.VeException if a VeException
	 * occurs
	 */
	public ApacheHttpClient4xProvider(int timeOut) throws VeException {
		this(null, timeOut);
	}

	/**
	 * Creates a new instance of the provider and sets the SSLContext that will
	 * be used by the underlying HTTP client to validate SSL certificates on the
	 * server.
	 *
	 * @param sslContext the SSLContext to be used (must validate the server
	 * certificates)
	 * @throws com.renralia.securedata.enterprise.VeException if a VeException
	 * occurs
	 */
	public ApacheHttpClient4xProvider(SSLContext sslContext) throws VeException {
		this(sslContext, 10);
	}

	/**
	 * Creates a new instance of the provider with a particular timeout and sets
	 * the SSLContext that will be used by the underlying HTTP client to validate
	 * SSL certificates on the server.
	 *
	 * @param sslContext the SSLContext to be used (must validate the server
	 * certificates)
	 * @param timeOut the timeout in seconds
	 * @throws com.renralia.securedata.enterprise.VeException if a VeException
	 * occurs
	 */
	public ApacheHttpClient4xProvider(SSLContext sslContext, int timeOut) throws VeException {
		this.timeOut = timeOut;

		// With no SSLContext, a TLSv1.2 context that trusts the JVM's default trust store is used.
		if (sslContext == null) {
			try {
				sslContext = SSLContext.getInstance(TruststoreInitializer.ProtocolType.TLSv12.toString());
				sslContext.init(null, null, null);
			} catch (NoSuchAlgorithmException | KeyManagementException ex) {
				log.error("ApacheHttpClient4xProvider(): failed, trying to get SSLContext for invalid algorithm");
				throw new VeException("Unable to establish SSL protocol TLSv1.2", ErrorCodes.ERROR_NETWORK_CONNECT);
			}
		}

		initialize(sslContext);
		// "ignoreCookies" stops the client storing or resending cookies. parseCookies still reads
		// them from the raw Set-Cookie headers. Timeouts are in milliseconds; for example, 10
		// seconds gives 10000.
		HTTP_CLIENT = HttpClients.custom().setConnectionManager(CONNECTION_MANAGER)
				.setDefaultRequestConfig(RequestConfig.custom().setCookieSpec("ignoreCookies")
						.setConnectionRequestTimeout(timeOut * 1000)
						.setSocketTimeout(timeOut * 1000)
						.setConnectTimeout(timeOut * 1000).build())
				.build();
	}

	/**
	 * Sends an HTTP POST to the URL provided with the content provided.
	 *
	 * @param url the destination URL to send POST
	 * @param content the POST data
	 * @param headers the value pairs for HTTP headers
	 * @return HttpResponse
	 * @throws com.renralia.securedata.enterprise.internal.transport.exception.HttpException
	 * if an HttpException occurs
	 */
	@Override
	public HttpResponse post(String url, String content, Map<String, String> headers) throws HttpException {
		// headers must not be null; an empty map sends no extra headers.
		HttpPost httpPost = new HttpPost(url);

		// Add any headers to the request
		for (String key : headers.keySet()) {
			httpPost.addHeader(key, headers.get(key));
		}

		// Add content to the request
		StringEntity requestEntity = new StringEntity(content, CONTENT_ENCODING);
		// The content is sent as UTF-8 with content type application/json.
		requestEntity.setContentType(CONTENT_TYPE);
		httpPost.setEntity(requestEntity);

		// Execute the command
		return executeMethod(httpPost);
	}

	/**
	 * Sends an HTTP POST to the URL provided with the content provided.
	 *
	 * @param url the destination URL to send POST
	 * @param params the form fields to post
	 * @param headers the value pairs for HTTP headers
	 * @return HttpResponse
	 * @throws com.renralia.securedata.enterprise.internal.transport.exception.HttpException
	 * if an HttpException occurs
	 */
	@Override
	public HttpResponse post(String url, Map<String, String> params, Map<String, String> headers) throws HttpException {
		HttpPost httpPost = new HttpPost(url);

		// Add any headers to the request
		for (String key : headers.keySet()) {
			httpPost.addHeader(key, headers.get(key));
		}

		// Add POST data to the request
		if (params != null) {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> param : params.entrySet()) {
				postParams.add(new BasicNameValuePair(param.getKey(), param.getValue()));
			}

			httpPost.setEntity(new UrlEncodedFormEntity(postParams, CONTENT_ENCODING));
		}

		// Execute the command
		return executeMethod(httpPost);
	}

	/**
	 * Sends an HTTP GET to the URL provided with the content provided.
	 *
	 * @param url the destination URL for the GET
	 * @param headers the value pairs for HTTP headers
	 * @return HttpResponse
	 * @throws com.renralia.securedata.enterprise.internal.transport.exception.HttpException
	 * if an HttpException occurs
	 */
	@Override
	public HttpResponse get(String url, Map<String, String> headers) throws HttpException {
		HttpGet httpGet = new HttpGet(url);

		// Add any headers to the request
		for (String key : headers.keySet()) {
			httpGet.addHeader(key, headers.get(key));
		}

		// Execute the command
		return executeMethod(httpGet);
	}

	/**
	 * Gets the timeOut.
	 *
	 * @return the timeOut.
	 */
	@Override
	public int getTimeOut() {
		return timeOut;
	}

	/**
	 * On NoHttpResponseException, expired connections and those idle for over 30 seconds are
	 * purged, and the same request is retried once. A second failure goes to the catch block. The
	 * lock keeps concurrent purges apart.
	 */
	private HttpResponse executeMethod(HttpUriRequest httpRequest) throws HttpException {
		CloseableHttpResponse response = null;

		try {
			try {
				response = HTTP_CLIENT.execute(httpRequest);
			} catch (NoHttpResponseException e) {
				// drop stale pooled connections
				synchronized (CONNECTION_MANAGER) {
					CONNECTION_MANAGER.closeExpiredConnections();
					CONNECTION_MANAGER.closeIdleConnections(30, TimeUnit.SECONDS);
				}
				// retry the request once
				response = HTTP_CLIENT.execute(httpRequest);
			}

			// Status, cookies and body are all read before finally closes the response, so the
			// returned HttpResponse holds no open connection.
			int statusCode = response.getStatusLine().getStatusCode();
			Map<String, String> cookies = parseCookies(response);
			String body = readBody(response);
			return new HttpResponse(statusCode, cookies, body);
		} catch (final Throwable e) {
			httpRequest.abort();

			log.error("executeMethod(): Http Transport failure for: {} - {}", httpRequest.getURI(), e.getMessage());

			// SSLHandShake
			if (e instanceof SSLHandshakeException) {
				throw new HttpException("Http Transport failure for: " + httpRequest.getURI(),
						ErrorCodes.ERROR_CANNOT_VERIFY_CERT, e);
			} // HostConnectFailed
			else if (e instanceof UnknownHostException
					|| e instanceof HttpHostConnectException) {
				throw new HttpException("Http Transport failure for: " + httpRequest.getURI(),
						ErrorCodes.ERROR_NETWORK_CONNECT, e);
			} // Timeout
			else if (e instanceof ConnectTimeoutException
					|| e instanceof SocketTimeoutException) {
				throw new HttpException("Http Transport failure for: " + httpRequest.getURI(),
						ErrorCodes.ERROR_TIMEOUT, e);
			} // The rest ...
			else {
				if (httpRequest.getMethod().equals(HttpGet.METHOD_NAME)) {
					throw new HttpException("Http Transport failure for: " + httpRequest.getURI(),
							574, e);
				} else {
					throw new HttpException("Http Transport failure for: " + httpRequest.getURI(), e);
				}
			}
		} finally {
			// A close failure throws RuntimeException, which replaces any exception already
			// leaving the try block.
			closeResource(response);
		}
	}

	/**
	 * Only the first name=value part of each Set-Cookie header is kept. "token=abc; Path=/" gives
	 * token -> "abc", and "flag=" gives flag -> "". Entries without '=' are skipped, and a later
	 * cookie with the same name overwrites an earlier one.
	 */
	private Map<String, String> parseCookies(CloseableHttpResponse response) {
		Map<String, String> cookies = new HashMap<String, String>();
		for (Header header : response.getAllHeaders()) {
			if (header.getName().equalsIgnoreCase("Set-Cookie")) {
				// Get just the name-value pair from the Set-Cookie Header
				String cookieNameValue = header.getValue().split(";")[0];
				int index = cookieNameValue.indexOf("=");
				if (index >= 0) {
					// this is for the case something=
					cookies.put(cookieNameValue.substring(0, index).trim(),
							index < cookieNameValue.length() ? cookieNameValue.substring(index + 1) : "");
				}
			}
		}
		return cookies;
	}

	/**
	 * Uses the charset from Content-Type, falling back to UTF-8 when there is none. A reply without
	 * an entity, such as 204 No Content, has a null body.
	 */
	private String readBody(CloseableHttpResponse response) throws IOException {
		if (response.getEntity() == null) {
			return null;
		}
		ContentType contentType = ContentType.get(response.getEntity());
		Charset responseCharset = null;

		if (contentType != null) {
			responseCharset = contentType.getCharset();
		}

		if (responseCharset == null) {
			responseCharset = CONTENT_ENCODING;
		}

		String body = EntityUtils.toString(response.getEntity(), responseCharset);
		EntityUtils.consume(response.getEntity());
		return body;
	}

	private void closeResource(Closeable resource) {
		if (resource != null) {
			try {
				resource.close();
			} catch (IOException e) {
				log.error("closeResource failed: {}", e);
				throw new RuntimeException(e);
			}
		}
	}

}
