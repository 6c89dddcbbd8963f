package com.renralia.securedata.enterprise.internal.transport.http;

import com.renralia.securedata.enterprise.internal.transport.exception.HttpException;

import java.util.Map;

/**
 * Interface to allow HTTP functions using different HTTP client libraries.
 */
public interface HttpProvider {

	/**
	 * Sends an HTTP POST to the URL provided with the content and maps of HTTP headers.
	 * 
	 * @param url The destination URL to send POST.
	 * @param content The POST data.
	 * @param headers The value pairs for HTTP headers.
	 * @return HttpResponse
	 */
	HttpResponse post(String url, String content, Map<String, String> headers) throws HttpException;

	/**
	 * Sends an HTTP POST to the URL provided with the forms and maps of HTTP headers.
	 * 
	 * @param url The destination URL to send POST.
	 * @param params The form fields to post.
	 * @param headers The value pairs for HTTP headers.
	 * @return HttpResponse
	 */
	HttpResponse post(String url, Map<String, String> params, Map<String, String> headers) throws HttpException;

	/**
	 * Sends an HTTP GET to the URL provided with the map of HTTP headers.
	 * 
	 * @param url The destination URL to GET data
	 * @param headers The value pairs for the HTTP headers.
	 * @return HttpResponse
	 */
	HttpResponse get(String url, Map<String, String> headers) throws HttpException;

	/**
	 * Public method to get the connection timeout value.
	 * 
	 * @return timeout value
	 */
	public int getTimeOut();

}
