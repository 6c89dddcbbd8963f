package com.renralia.securedata.enterprise.internal.transport.http;

import java.lang.reflect.Constructor;

import javax.net.ssl.SSLContext;

/**
 * Factory that returns the HttpProvider implementation named by
 * HTTP_CLIENT_4x_PROVIDER_CLASS. If it can't be created, a
 * RuntimeException is thrown.
 */
public class HttpProviderFactory {
    /**
     * The class is loaded by name. It must have a constructor taking (SSLContext, int).
     */
    public static final String HTTP_CLIENT_4x_PROVIDER_CLASS = "com.renralia.securedata.enterprise.internal.transport.http.ApacheHttpClient4xProvider";

    /**
     * Returns the default provider as specified by HTTP_CLIENT_4x_PROVIDER_CLASS
     *   with a timeout of 30 seconds.
     *
     * @param sslContext
     * @return Instance of an HttpProvider.
     */
    public HttpProvider getProvider(SSLContext sslContext) {
    	// The timeout is 30 seconds here, not the 10 seconds that VoltageTransport defaults to.
    	return getProvider(sslContext, 30);
    }

    public HttpProvider getProvider(SSLContext sslContext, int timeOut) {
        try {
            Constructor<?> constructor = Class.forName(
            		HTTP_CLIENT_4x_PROVIDER_CLASS)
            		.getDeclaredConstructor(SSLContext.class,
            				int.class);
            return (HttpProvider)constructor.newInstance(sslContext, timeOut);
        } catch (Exception e) {
            // Any reflection failure, or an exception from the constructor (such as VeException),
            // is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
