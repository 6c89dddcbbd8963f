package com.renralia.securedata.enterprise.internal.transport.http;

import java.util.Collections;
import java.util.Map;

/**
 * Wrapper class for HTTP responses that include at least a status code, with optional cookies and
 * a body.
 */
public class HttpResponse {

    private static final int HTTP_STATUS_OK = 200;

    private int statusCode;
    private String body;
    /**
     * The constructor assigns cookies as given, so this empty default does not survive a null
     * argument.
     */
    private Map<String, String> cookies = Collections.emptyMap();


    public HttpResponse(int statusCode, Map<String, String> cookies, String body) {

        this.statusCode = statusCode;
        this.cookies = cookies;
        this.body = body;
    }

    /**
     * Gets the status code returned in the response.
     * 
     * @return status code
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Only exactly 200 is OK; 201 or 204 count as failures.
     */
    public boolean isStatusOK() {
        return getStatusCode() == HTTP_STATUS_OK;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        // This text, including body and cookies, is appended to exception messages in
        // VoltageTransport.
        return "HttpResponse [statusCode=" + statusCode + ", cookies=" + cookies + ", body=" + body + "]";
    }

}
