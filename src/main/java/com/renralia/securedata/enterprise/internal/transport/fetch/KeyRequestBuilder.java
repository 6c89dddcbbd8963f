package com.renralia.securedata.enterprise.internal.transport.fetch;

import java.text.MessageFormat;

/**
 * Builds the key-request XML request that is POSTed to the server.
 */
public class KeyRequestBuilder {

    
    private static final MessageFormat AUTH_TOKEN_ELEMENT_FORMAT =
            new MessageFormat("    <vs:authToken value=\"{0}\"/>\n");

    /**
     * MessageFormat treats single quotes and braces in a pattern specially. This pattern has
     * neither beyond its placeholders.
     */
    private static final MessageFormat KEY_REQUEST_FORMAT = new MessageFormat(
            "<vs:request xmlns:vs=\"http://www.renralia.com/xmlns/vspv1\">\n" +
            "  <vs:header>\n" +
            "    <vs:client version=\"{0}\"/>\n" +
            "{1}" +
            "  </vs:header>\n" +
            "  <vs:body>\n" +
            "    <vs:keyRequest>\n" +
            "      <vs:id>\n" +
            "        {2}\n" +
            "      </vs:id>\n" +
            "    </vs:keyRequest>\n" +
            "  </vs:body>\n" +
            "</vs:request>"
    );

    /**
     * Build a key-request XML request to be sent to the KeyServer.
     *
     * @param clientId The client ID.
     * @param encodedId The id (device and/or author IDs).
     * @param authToken The authorization token, or null if no token should be used (ex. mTLS-based auth).
     * @return The key-request XML represented as a string, to be sent to the KeyServer.
     */
    public String buildRequest(String clientId, String encodedId, String authToken) {
        String authTokenElement;
        if (authToken != null) {
            // Only the token is XML-escaped. clientId and encodedId are inserted as given, so
            // callers must pass text already fit for XML.
            authTokenElement = AUTH_TOKEN_ELEMENT_FORMAT.format(new Object[] { XmlEscape(authToken) });
        } else {
            // A null token omits the element entirely, as used for mTLS-based auth.
            authTokenElement = "";
        }

        return KEY_REQUEST_FORMAT.format(new Object[] { clientId, authTokenElement, encodedId });
    }
    
    private String XmlEscape( String in) {
    	
    	// "&" must be replaced first. If it ran later, it would re-escape the entities just added,
    	// turning "<" into "&amp;lt;".
    	return in.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\'", "&apos;");
    	
    }
    
    
}
