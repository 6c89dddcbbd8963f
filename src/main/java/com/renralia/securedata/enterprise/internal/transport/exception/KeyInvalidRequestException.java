package com.renralia.securedata.enterprise.internal.transport.exception;

/**
 * Exception indicating an invalid request has been sent.
 * The KeyServer cannot process the client's request.
 */
public final class KeyInvalidRequestException extends KeyDownloadException {

    private static final long serialVersionUID = 3316120817830705572L;

    private static final String ERROR_DETAILS = "INVALID_REQUEST: "
        + "KeyServer failed to process key request; "
        + "check the KeyServer logs for additional details";

    /**
     * This constructor is package-private, so instances come from fromResponse. The server message
     * gets a fixed hint appended, and the reported error code is overridden.
     */
    KeyInvalidRequestException(int code, String message) {
        super(code, message + ". " + ERROR_DETAILS);
        this.vtkErrorCode = 703; // bad request to the keyserver
    }
}
