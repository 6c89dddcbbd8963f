package com.renralia.securedata.enterprise;

public interface ErrorCodes {
	/**
	 * Error code when an operation failed.
	 */
	final int ERROR_GENERAL = 1;

	/**
	 * Error code when operation is not implemented.
	 */
	final int ERROR_UNIMPLEMENTED = 2;

	/**
	 * Error code when attempting to allocate memory.
	 */
	final int ERROR_MEMORY = 3;

	/**
	 * Error code when argument is null.
	 */
	final int ERROR_NULL_ARG = 8;

	/**
	 * Error code when argument is non-null.
	 */
	final int ERROR_NON_NULL_ARG = 9;

	/**
	 * Error code when input is invalid.
	 */
	final int ERROR_INVALID_INPUT = 17;

	/**
	 * Error code when the size of an input is invalid.
	 */
	final int ERROR_INVALID_INPUT_LENGTH = 18;

	/**
	 * Error code when the input is too small.
	 */
	final int ERROR_BUFFER_TOO_SMALL = 22;

	/**
	 * Error code when the parameters are invalid.
	 */
	final int ERROR_INVALID_PARAMS = 31;

	/**
	 * Error code when the input of a crypto operation is empty.
	 */
	final int ERROR_FPE_INPUT_LENGTH_ZERO = 76;

	/**
	 * Error code when the input of an FPE operation is too short.
	 */
	final int ERROR_FPE_INPUT_LENGTH_TOO_SHORT = 77;

	/**
	 * Error code when the input is too long.
	 */
	final int ERROR_FPE_INPUT_LENGTH_TOO_LONG = 78;

	/**
	 * Error code when the input is too short for an EFPE key number.
	 */
	final int ERROR_TOO_SHORT_FOR_EFPE_KEYNUM = 79;

	/**
	 * Error code when an operation is unauthorized.
	 */
	final int ERROR_AUTHORIZATION_DENIED = 566;

	/**
	 * Error code when an algorithm is invalid.
	 */
	final int ERROR_INVALID_ALGORITHM = 557;

	/**
	 * Error code when a certificate cannot be verified.
	 */
	final int ERROR_CANNOT_VERIFY_CERT = 571;

	/**
	 * Error code when a connection cannot be established.
	 */
	final int ERROR_NETWORK_CONNECT = 572;

	/**
	 * Error code when an operation times out.
	 */
	final int ERROR_TIMEOUT = 590;

	/**
	 * Error code when an input does not match a format.
	 */
	final int ERROR_INPUT_DOES_NOT_MATCH_FORMAT = 679;

	/**
	 * Error code when the input is out of range.
	 */
	final int ERROR_INPUT_OUT_OF_RANGE = 680;

	/**
	 * Error code when a corresponding format is not found on the server.
	 */
	final int ERROR_CENTRALIZED_FORMAT_NOT_FOUND = 684;

	/**
	 * Error code when the authorization expired.
	 */
	final int ERROR_AUTHORIZATION_EXPIRED = 726;

	/**
	 * Error code when a logical error occurs.
	 */
	final int ERROR_LOGIC = 1500;

	/**
	 * Error code when the argument is invalid.
	 */
	final int ERROR_INVALID_ARG = 1600;

	/**
	 * Error code when there is an invalid format provided.
	 */
	final int ERROR_NO_POLICY = 1601;

	/**
	 * Error code when there is invalid encoding.
	 */
	final int ERROR_INVALID_ENCODING = 1602;

	/**
	 * Error code when there is an invalid Boolean input.
	 */
	final int ERROR_INVALID_BOOLEAN_ARG = 1603;

	/**
	 * Error code when the key number given is invalid.
	 */
	final int ERROR_INVALID_KEYNUM = 1604;

	/**
	 * Error code when the buffer size is invalid.
	 */
	final int ERROR_INVALID_BUFFER_SIZE = 1605;

	/**
	 * Error code when the buffer size is too small.
	 */
	final int ERROR_INSUFFICIENT_BUFFER_SIZE = 1606;

	/**
	 * Error code when a null library context is passed in on create.
	 */
	final int ERROR_NULL_LIB_CTX_ARG_IN_CREATE = 1607;

	/**
	 * Error code when the credentials are invalid.
	 */
	final int ERROR_INVALID_AUTH_ARGS = 1608;

	/**
	 * Error code when the resource is not found.
	 */
	final int ERROR_CLIENTCERT_INVALID_RESOURCE = 1650;

	/**
	 * Error code when the location provided for store is invalid.
	 */
	final int ERROR_CLIENTCERT_STORE_NOT_FOUND = 1651;

	/**
	 * Error code when there isn't a matching certificate in the store.
	 */
	final int ERROR_CLIENTCERT_NO_MATCHING_CERT = 1652;

	/**
	 * Error code when the certificate time is invalid.
	 */
	final int ERROR_CLIENTCERT_TIME_INVALID = 1653;

	/**
	 * Error code when usage is wrong.
	 */
	final int ERROR_USAGE = 1700;

	/**
	 * Error code when default parameters are missing.
	 */
	final int ERROR_MISSING_DEFAULTS = 1701;

	/**
	 * Error code when the parameter version is unexpected.
	 */
	final int ERROR_UNEXPECTED_PARAMS_VERSION = 1702;

	/**
	 * Error code when the operation stage is unexpected.
	 */
	final int ERROR_UNEXPECTED_OP_PHASE = 1703;

	/**
	 * Error code when FPE configuration is invalid.
	 */
	final int ERROR_INVALID_FPE_MODE = 1704;

	/**
	 * Error code when AES configuration is invalid.
	 */
	final int ERROR_INVALID_AES_MODE = 1705;

	/**
	 * Error code when the operation is not supported for the type of {@code Access} object.
	 */
	final int ERROR_UNSUPPORTED_FOR_ACCESS_OBJ = 1706;

	/**
	 * Error code when the object type is unexpected.
	 */
	final int ERROR_UNEXPECTED_OBJECT_TYPE = 1707;

	/**
	 * Error code when the operation is not supported for the library context.
	 */
	final int ERROR_UNSUPPORTED_FOR_LIB_CTX = 1708;

	/**
	 * Error code when the operation is not supported for AES.
	 */
	final int ERROR_UNSUPPORTED_FOR_AES = 1709;

	/**
	 * Error code when the data version number is invalid for SST file import.
	 */
	final int ERROR_INVALID_SECUREFILE_VERSION = 1710;

	/**
	 * Error code when the operation requires an EFPE format.
	 */
	final int ERROR_EFPE_FORMAT_REQUIRED = 1711;

	/**
	 * Error code when the operation is not supported for EFPE.
	 */
	final int ERROR_UNSUPPORTED_FOR_EFPE = 1712;

	/**
	 * Error code when the key number is not greater than zero.
	 */
	final int ERROR_INVALID_KEYNUM_ZERO = 1713;

	/**
	 * Error code when input data does not match expectation.
	 */
	final int ERROR_BAD_DATA = 1714;

	/**
	 * Error code when a full identity is used with EFPE.
	 */
	final int ERROR_FULL_IDENTITY_NOT_SUPPORTED_FOR_EFPE = 1715;

	/**
	 * Error code when the identity is invalid.
	 */
	final int ERROR_INVALID_IDENTITY = 1716;

	/**
	 * Error code when the access operation is not supported for a randomized format.
	 */
	final int ERROR_FPH_ACCESS_NOT_SUPPORTED = 1717;

	/**
	 * Error code when the operation is not supported for SST.
	 */
	final int ERROR_UNSUPPORTED_FOR_SST = 1718;

	/**
	 * Error code when the input value is too small.
	 */
	final int ERROR_INPUT_VALUE_TOO_SMALL = 1719;

	/**
	 * Error code when the input value is too large.
	 */
	final int ERROR_INPUT_VALUE_TOO_LARGE = 1720;

	/**
	 * Error code when the operation does not support FPE.
	 */
	final int ERROR_UNSUPPORTED_FOR_FPE = 1721;

	/**
	 * Error code when the operation is only applicable to EFPE.
	 */
	final int ERROR_ONLY_APPLICABLE_FOR_EFPE = 1722;

	/**
	 * Error code when KCW fails to start.
	 */
	final int ERROR_KCW_FAILED_TO_START = 1750;

	/**
	 * Error code when given FPE ({@code ProtectionPolicy}) fails to add for key precaching.
	 */
	final int ERROR_KCW_FAILED_TO_ADD_FPE = 1751;

	/**
	 * Error code when a FPE isn't found to process.
	 */
	final int ERROR_KCW_NO_FPE_TO_PROCESS = 1752;

	/**
	 * Error code thrown for use of a mask configured parameter in a format without masking configuration.
	 */
	final int ERROR_MASKING_NOT_CONFIGURED = 1753;

	/**
	 * Error code thrown for use of a regex masked configured UDC. Regex masking is not supported.
	 */
	final int ERROR_REGEX_MASKING_NOT_SUPPORTED = 1754;

	/**
	 * Error code when the telemetry operations fail to start.
	 */
	final int ERROR_TELEMETRY_FAILED_TO_START = 1760;

	/**
	 * Error code when failed to send over telemetry data.
	 */
	final int ERROR_TELEMETRY_FAILED_TO_SEND = 1761;

	/**
	 * Error code when init fails.
	 */
	final int ERROR_INIT_FAILED = 1850;

	/**
	 * Error code when create fails.
	 */
	final int ERROR_CREATE_FAILED = 1851;

	/**
	 * Error code when protect fails.
	 */
	final int ERROR_PROTECT_FAILED = 1852;

	/**
	 * Error code when access fails.
	 */
	final int ERROR_ACCESS_FAILED = 1853;

	/**
	 * Error code when the codepoint provide is not supported.
	 */
	// Any issue converting code point to one FPE can protect
	final int ERROR_UNSUPPORTED_CODEPOINT = 1854;

	/**
	 * Error code when the alphabet provided is invalid.
	 */
	final int ERROR_INVALID_ALPHABET = 1855;

	/**
	 * Error code when the date format could not be parsed.
	 */
	final int ERROR_INVALID_DATE_FORMAT = 1856;

	/**
	 * Error code when the output of the format is empty.
	 */
	final int ERROR_NET_EMPTY = 1857;

	/**
	 * Error code when the code point does not match the format.
	 */
	final int ERROR_INVALID_CODEPOINT = 1858;

	/**
	 * Error code when the predefined format is not supported.
	 */
	final int ERROR_UNRECOGNIZED_PREDEFINED_FORMAT = 1859;

	/**
	 * Error code when encoded data is invalid or corrupted.
	 */
	final int ERROR_CORRUPTED_DATA = 1860;

	/**
	 * Indicates identity not specified.
	 */
	final int ERROR_NO_IDENTITY_OBJECT = 1900;

	/**
	 * Indicates that the SPType on the format does not match the SPType on the identities on this FormatAccess object.
	 */
	final int ERROR_TOKENIZATION_IDENTITY_MISMATCH = 1901;

	/**
	 * Indicates that a format used was not multiplexed.
	 */
	final int ERROR_TOKENIZATION_FORMAT_NOT_MULTIPLEXED = 1902;

	/**
	 * Indicates that a format used was multiplexed.
	 */
	final int ERROR_TOKENIZATION_FORMAT_MULTIPLEXED = 1903;

	/**
	 * Indicates that the TweakLength in the format is set to "Disabled"
	 */
	final int ERROR_TWEAK_DISABLED = 1904;

	/**
	 * Indicates that a provided tweak in a protect or access call exceed the maximum value
	 */
	final int ERROR_TWEAK_STRING_OUT_OF_RANGE = 1905;

	/**
	 * Thrown when a tweak is used with a format that does not support tweaks
	 */
	final int ERROR_TWEAK_NOT_SUPPORTED_FOR_FORMAT = 1906;

	/**
	 * Thrown when primary namespace exceeds length limits
	 */
	final int ERROR_INVALID_PRIMARY_NAMESPACE = 1907;

	/**
	 * Thrown when secondary namespace exceeds length limits
	 */
	final int ERROR_INVALID_SECONDARY_NAMESPACE = 1908;

	/**
	 * Thrown when a primary namespace is required but missing
	 */
	final int ERROR_PRIMARY_NAMESPACE_REQUIRED = 1909;

}
