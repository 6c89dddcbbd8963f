package com.renralia.securedata.enterprise.internal.transport.exception;

/**
 * Exception indicating an error response from the KeyServer pointing
 * to issues or errors in policy or server configuration.
 */
public class KeyDownloadException extends KeyFetchException {

    private static final long serialVersionUID = -9082211244340789848L;

    /**
     * Internal error
     */
    @SuppressWarnings("unused")
    protected static final int INTERNAL_ERROR = 300;

    /**
     * Invalid request; KeyServer cannot process the client's request
     */
    protected static final int INVALID_REQUEST = 301;

    /**
     * KeyServer serves this district at a different domain
     */
    @SuppressWarnings("unused")
    protected static final int WRONG_DISTRICT = 302;

    /**
     * Obsolete client. District is not serving traffic from this client.
     * Client software needs to be updated to a more recent version.
     */
    @SuppressWarnings("unused")
    protected static final int OBSOLETE_CLIENT = 303;

    /**
     * Access denied; Failed to authenticate user for specified identity
     */
    protected static final int ACCESS_DENIED = 304;

    /**
     * Access token expired.
     */
    protected static final int ACCESS_TOKEN_EXPIRED = 305;

    /**
     * Access Denied.
     */
    protected static final int HTTP_AUTH_DENIED = 401;


    private int code;

    /**
     * The message layout is, for example, "code: 304; message: denied" for code 304 and message
     * "denied".
     */
    public KeyDownloadException(int code, String message) {
        super("code: " + code + "; message: " + message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Surrounding whitespace is tolerated. A null code becomes "", and Integer.parseInt then
     * throws NumberFormatException, as it does for any non-numeric code.
     */
    public static KeyDownloadException fromResponse(String code, String message) {
        code = (code != null) ? code.trim() : "";
        return fromResponse(Integer.parseInt(code), message);
    }

    /**
     * Only 301, 304 and 305 map to subclasses, and 304 and 305 both become authentication
     * failures. Every other code, including 401, yields a plain KeyDownloadException.
     */
    public static KeyDownloadException fromResponse(int code, String message) {
        switch (code) {
        case INVALID_REQUEST:
            return new KeyInvalidRequestException(code, message);
        case ACCESS_DENIED:
            return new KeyAuthenticationException(code, message);
        case ACCESS_TOKEN_EXPIRED:
            return new KeyAuthenticationException(code, message);
        default:
            return new KeyDownloadException(code, message);
        }
    }
}
