/*
 * Declares String constants that serve as the message text of this package's exceptions. Fields of
 * an interface are implicitly public, static and final, so each is a compile-time constant.
 * VeException implements the interface, so it and its subclasses can use a constant by its bare
 * name, as VeLogicError does with LogicError. Some constants are full sentences, some are prefixes
 * that end in ": " or "limit of " and need a value after them, and two are String.format patterns
 * with placeholders.
 */
package com.renralia.securedata.enterprise;

/**
 * Error strings used for error message strings passed to various exception classes in this API.
 */
interface VeErrorStrings
{
    String NoDetailsAvailable =
        "No additional details are available.";

    String LibraryContextUsedAfterDelete =
        "This LibraryContext object cannot be used because its delete method has already been called.";

    String LibraryContextInstantationFailed =
        "Failed to instantiate LibraryContext object.";

    String CouldNotGetErrorDetails =
        "Unable to get error details.";

    String PolicyIsRequired =
        "Expected either a policy URL or a policy file path.";

    /**
     * VeLogicError passes this text to VeException together with ErrorCodes.ERROR_LOGIC. Its final
     * message is therefore this text, followed by the status code and its description whenever
     * that code is greater than 1.
     */
    String LogicError =
        "Internal error. Please report all details to Voltage Support.";

    /**
     * Ends in a colon and a space, so it reads correctly only when more text is joined after it.
     * The same holds for CannotBeNullOrEmpty, MustBeGreaterThanZero, CannotBeNull and
     * InvalidParameterValue.
     */
    String CouldNotSetClientIdField =
        "Failed to set Client Identifier field: ";

    String MissingAuth =
        "Missing authentication credentials.";

    String CannotBeNullOrEmpty =
        "Parameter value cannot be null or an empty string: ";

    String FailedToCreateDigest =
        "Failed to create the specified digest";

    /**
     * The byte count goes directly after "was: ". For example, a 16-byte state gives "...
     * Specified byte length was: 16". The 20-byte requirement is written into the text itself and
     * is not a placeholder.
     */
    String InvalidLengthForInitialState =
        "The initial SHA1GEN state must be 20 bytes long. Specified byte length was: ";

    String InitialStateCannotBeNull =
        "The initial SHA1GEN state cannot be null.";

    String FailedToGetBase64Encode =
        "Failed to Base64 encode the input data";

    String FailedToGetBase64Decode =
        "Failed to Base64 decode the input data";

    String FailedToCreateSecureFile =
        "Failed to create SecureFile";

    String FailedToReadSecureFile =
        "Failed to read SecureFile";

    String FailedToGetSecureFileAccessList =
        "Failed to get SecureFile access list";

    String FailedToCreateFPEObjForProtect =
        "Failed to create new shared object for FPE protection operations.";

    String FailedToCreateFPEObjForAccess =
        "Failed to create new shared object for FPE access operations.";

    /**
     * This and the next three limit messages end in "limit of ", so they read as complete
     * sentences only once a number is appended.
     */
    String FPEProtectInstancesExceedsLimit =
        "Shared objects used for FPE protection operations exceeded limit of ";

    String FPEAccessInstancesExceedsLimit =
        "Shared objects used for FPE access operations exceeded limit of ";

    String FailedToCreateAESObjForProtect =
        "Failed to create new shared object for AES protection operations.";

    String FailedToCreateAESObjForAccess =
        "Failed to create new shared object for AES access operations.";

    String AESProtectInstancesExceedsLimit =
        "Shared objects used for AES protection operations exceeded limit of ";

    String AESAccessInstancesExceedsLimit =
        "Shared objects used for AES access operations exceeded limit of ";

    /**
     * The "\n" splits the message across two lines when it is printed. The second line adds the
     * rule against spaces.
     */
    String ClientIdProductFieldViolatedCharConstraints =
        "The Client Identifier product field can contain only letters, digits, and specific special chars: . ( ) { } [ ] - _"
            +"\nNote that it cannot contain spaces. These constraints apply to both the name and version.";

    /**
     * A String.format pattern: %s takes the name of the Client Identifier field. Using it with
     * plain concatenation would leave the literal "%s" in the message.
     */
    String ClientIdFieldViolatedCharConstraints =
        "The Client Identifier %s field can only contain printable ASCII characters, including the space character."
            +"\nNote that control codes such as carriage return, line feed, and tab, are not allowed. These constraints apply to both the name and version.";

    /**
     * Needs both arguments in order. For example,
     * String.format(ClientIdFieldViolatedLengthConstraints, "name", 64) gives "The Client
     * Identifier name field length exceeded allowed limit of 64."
     */
    String ClientIdFieldViolatedLengthConstraints =
        "The Client Identifier %s field length exceeded allowed limit of %d.";

    String MustBeGreaterThanZero =
        "Parameter value must be greater than zero: ";

    String CannotBeNull =
        "Parameter value cannot be null: ";

    String FailedToSetFormat =
        "Failed to set an FPE format before calling the method FPE.Builder.build.";

    String FormatNotFound =
        "Requested centralized format not found.";

    String FailedToSetSignerIdentityForSFVersion1 =
        "Failed to set signer identity when creating a SecureFile Version 1 protected file.";

    String InsufficientArgsForDataRanges =
        "Encountered fewer than two data values to be protected or accessed.";

    String FailedToGetAESCiphertextIdentity =
        "Failed to get identity from AES ciphertext.";

    String FailedToSetDefaultIdentityTime =
        "Failed to set default identity time.";

    String FailedToAddFPEToKeyWarmer =
        "Failed to add FPE key information to the Key Cache Warmer.";

    String FailedToStartKeyWarmer =
        "Failed to start the Key Cache Warmer.";

    String NotAnEFPEFormat =
        "The provided format is not an EFPE format";

    String KeyNumberGreaterthanMaxExpectedNumber =
        "The provided key number is greater than Max Expected Key Number.";

    /**
     * The leading space lets this text be joined straight onto another message without adding a
     * separator. UnsupportedForAES and UnsupportedForFPH start with a space for the same reason.
     */
    String UnsupportedForEFPE =
        " This method call is unsupported for EFPE.";

    String UnsupportedForAES  =
        " This method call is unsupported for AES.";

    String UnsupportedForFPH  =
        " This method call is unsupported for FPH.";

    String FailedToGetKerberosTicket =
        "Failed to obtain Kerberos authentication ticket.";

    String KerberosNotSupportedWithJavaVersionLessThan1_8_0_151 =
        "Kerberos authentication is only supported for Java 8 (Update 151 or higher).";

    String FailedToInitTruststore =
        "Failed to initialize Java trustStore.";

    String UnsupportedJavaVersion =
        "Java version 8 or above required";

    String FailedToSetAuthenticationToken =
        "Failed to set Kerberos authentication token for an existing FPE object.";

    String FailedToSetAuthenticationTokenAuthChanged =
        "Failed set the Kerberos authentication token because this FPE object was built using a different authentication method.";
                                          
    String UnsupportedProtectionTypeInFormat =
        "Unsupported protectionType in format ";
                                             
    String InvalidPolicyFilePath =
        "Invalid Policy file path";

    String InvalidParameterValue =
        "Invalid Parameter value for: ";

    /**
     * Only the message states the 1 to 300 second range. No check appears in this interface.
     */
    String InvalidNetworkTimeOutValue =
        "An invalid value was specified for network timeout; valid range is 1 to 300 (seconds).";
    
    String FailedToInitializeSSL =
        "Unable to initialize SSL.";

    String EfpeFullIdentityNotSupported =
        "Full identity not supported for EFPE.";

    /**
     * Unlike the other constants, this value is indented further on its continuation line. It is
     * still an ordinary constant.
     */
    String TelemetrySubmissionFailed =
            "Failed transmitted telemetry to server.";
}
