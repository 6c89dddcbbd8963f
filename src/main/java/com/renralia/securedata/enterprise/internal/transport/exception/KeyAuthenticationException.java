/*
 * Specializes the key-download error for credential failures: KeyDownloadException.fromResponse
 * builds it for server codes 304 and 305, and it appends a fixed explanation and sets the
 * inherited error code.
 */
package com.renralia.securedata.enterprise.internal.transport.exception;

/**
 * Exception indicating an authorization denied error.
 */
public final class KeyAuthenticationException extends KeyDownloadException {

    private static final long serialVersionUID = 5082418635057607490L;

    private static final String ERROR_DETAILS = "AUTHORIZATION_DENIED: "
        + "Failed to authenticate user for specified identity; "
        + "check specified authentication credentials and identity";

    public KeyAuthenticationException(int code, String message) {
        // The parent prefixes the code, so the final text reads "code: 304; message: <server
        // message>. AUTHORIZATION_DENIED: ...".
        super(code, message + ". " + ERROR_DETAILS);
        this.vtkErrorCode = ERROR_AUTHORIZATION_DENIED; // error with authentication credentials
    }
}
