package com.renralia.securedata.enterprise;

import com.renralia.hv.HvException;
import com.renralia.securedata.enterprise.internal.util.ErrorCodeStrings;
import com.renralia.securedata.enterprise.internal.util.HvBind;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The VeException class is used to represent exceptions encountered by the Protection products.
 */
public class VeException extends Exception implements VeErrorStrings
{
    /**
     * Used to store an error code if the exception has any associated with it; 1 means no error code.
     */
    private int errorCode = 1;

    /**
     * Used to store boolean value to represent if the exception was FPE user data error.
     */
    private boolean isFpeUserDataError = false;

    /**
     * Initializes a new instance of VeException.
     *
     * @param cause               - The exception that was the cause for this exception
     */
    VeException(Throwable cause)
    {
        // The null message makes the text come from the cause alone.
        this(null, cause);
    }

    /**
     * Initializes a new instance of VeException.
     *
     * @param message               - Optional additional details
     */
    public VeException(String message)
    {
        super(message);
    }

    /**
     * Initializes a new instance of VeException.
     *
     * @param message                 - Optional additional details
     * @param cause               - The exception that was the cause for this exception
     */
    public VeException(String message, Throwable cause)
    {
        // The message must be built by a static helper because the super call has to come first.
        super(createWrappedMessage(message, cause), cause);

        /* If it is an internal exception, then transfer the error code to this exception */
        if (cause instanceof VeInternalException)
        {
            // The cause's code and data-error flag replace the defaults of 1 and false.
            errorCode = ((VeInternalException)cause).getErrorCode();
            isFpeUserDataError = ((VeInternalException)cause).getIsDataError();
        }
        
        /* If it is an HvException, then transfer the error code to this exception */
        if (cause instanceof HvException)
        {
            // If a cause satisfied both instanceof checks, this later assignment would win.
            errorCode = HvBind.WrapHVErrorCode((HvException)cause, 1);
            isFpeUserDataError = ((HvException)cause).getHvIsFpeUserDataError();
        }
    }

    /**
     * Initializes a new instance of VeException.
     *
     * @param message               - Optional additional details
     * @param errorCode             - Error associated with the exception
     *
     */
    public VeException(String message, int errorCode)
    {
        this(message);

        // An explicit code overrides the default of 1.
        this.errorCode = errorCode;
    }

    /**
     * Initializes a new instance of VeException.
     *
     * @param message                 - Optional additional details
     * @param errorCode               - Error associated with the exception
     * @param cause               - The exception that was the cause for this exception
     */
    public VeException(String message, int errorCode, Throwable cause)
    {
        this(message, cause);

        // This runs after this(message, cause), so the explicit code replaces any code taken from
        // the cause, while the data-error flag from the cause is kept.
        this.errorCode = errorCode;
    }

    /**
     * Builds the exception message. For internal and HV causes, the cause's base message is
     * appended to the caller passed message; for other causes the caller passed message is
     * preferred, falling back to the cause's description. Without a cause, a default is used
     * if the caller passed null.
     *
     * @param message               - Optional additional details
     * @param cause               - The exception that was the cause for this exception
     *
     * @return           - Formatted message
     */
    private static String createWrappedMessage(final String message, final Throwable cause)
    {
        String wrapMessage;

        if (cause == null)
        {
            wrapMessage = (message != null) ? message : "Exception without a cause or message.";
        }
        else if (cause instanceof VeInternalException)
        {
            // For example, "Failed" with base message "bad input" gives "Failed: bad input". A
            // null message gives only "bad input".
            wrapMessage = ((message != null) ? (message + ": ") : "") + ((VeInternalException)cause).getBaseMessage();
        }
        else if (cause instanceof HvException)
        {
            wrapMessage = ((message != null) ? (message + ": ") : "") + ((HvException)cause).getBaseMessage();
        }
        else
        {
            // The cause's text is used only without a caller message, e.g. "IOException: disk
            // full".
            wrapMessage = (message != null) ? message
                : cause.getClass().getSimpleName() + ": " + cause.getMessage();
        }

        return wrapMessage;
    }

    /**
     * Returns the error code associated with the exception if any.
     *
     * @return         - The error-code for the exception.
     */
    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     * Returns if exception is data error.
     *
     * @return         - Returns if the exception is an FPE Data error.
     *
     * @deprecated     - Replaced by {@link #wasCausedByFpeUserDataError()}.
     */
    @Deprecated
    public boolean getIsFpeUserDataError()
    {
        return wasCausedByFpeUserDataError();
    }

    /**
     * Returns if the exception is an FPE user data error.
     *
     * @return       - Returns whether this exception was caused by an FPE user data error.
     */
    public boolean wasCausedByFpeUserDataError()
    {
        return isFpeUserDataError;
    }

    /**
     * Returns true if this exception is a "token exceeded expires date and time" error.
     *
     * @return       - Returns whether this exception was caused by token expiration.
     */
    public boolean wasCausedByAuthorizationExpiration()
    {
        return (errorCode == 726);
    }

    /**
     * Returns the detailed message for this exception including the stack trace of the wrapped exception, if any.
     *
     * @return        - The detailed message
     */
    public String getDetailedMessage()
    {
        String msg;

        // printStackTrace also prints the "Caused by" chain. Its first line comes from toString,
        // which includes getMessage and so any status code.
        if (getCause() != null)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            printStackTrace(pw);
            msg = sw.toString();
        }
        else
        {
            msg = getMessage();
        }

        return msg;
    }

    /**
     * Returns the exception message for this exception.
     *
     * @return        - The message for the exception.
     */
    @Override
    public String getMessage()
    {
        String msg;
        String errorCodeString;

        // Codes of 1 or below, including the default, get no suffix. Code 1500 appends "; status
        // code: 1500; description: " and its text.
        if (errorCode > 1)
        {
            errorCodeString = String.format("; status code: %d; description: %s",
                                        errorCode, ErrorCodeStrings.GetSimpleAPIErrorCodeString(errorCode));

            msg = super.getMessage() + errorCodeString;
        }
        else
        {
            msg = super.getMessage();
        }

        return msg;
    }
}
