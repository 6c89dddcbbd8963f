package com.renralia.hv;

/**
 * Numeric codes carried by HvException. Each hex value equals the decimal number in its trailing
 * comment, e.g. 0x30ed4 = 200404 and 0x7a121 = 500001. Codes must stay distinct and nonzero.
 * HvException switches on them, where a duplicate case label would not compile, and it treats code
 * 0 as no code at all.
 */
interface HvErrorCodes {

	static final int HV_ERR_RADIX_NOT_SUPPORTED = 0x30ed4; // 200404 Decimal radix not supported
	static final int HV_ERR_UNSUPPORTED_KEY_LENGTH = 0x30ed5; // 200405 AES key size not supported
	static final int HV_ERR_UNSUPPORTED_MASK_SETTING = 0x30ed8; // 200408 Mask for operation not supported
	static final int HV_ERR_CODE_POINT_ALREADY_MAPPED = 0x30ed9; // 200409 Code point collision in customized map
	static final int HV_ERR_MAP_ALREADY_FINALIZED = 0x30eda; // 200410 Customized map is already finalized
	static final int HV_ERR_MAP_NOT_YET_FINALIZED = 0x30edb; // 200411 Customized map must be finalized before we can get
																// tables
	static final int HV_ERR_MAP_IS_DEAD = 0x30edc; // 200412 Customized map no longer viable for creating tables
	/**
	 * Not every 2005xx code is a user data error: HvException classifies invalid alphabet, invalid
	 * date format and unrecognized predefined format as false.
	 */
	static final int HV_ERR_PAYLOAD_TOO_LARGE = 0x30f34; // 200500 Input payload too large for format
	static final int HV_ERR_INVALID_CODE_POINT = 0x30f35; // 200501 Invalid code point in input
	static final int HV_ERR_UNSUPPORTED_CODE_POINT = 0x30f36; // 200502 Code point in input not part of legacy alphabet
	static final int HV_ERR_CORRUPTED_DATA = 0x30f37; // 200503 Corrupted data in input
	static final int HV_ERR_INVALID_ALPHABET = 0x30f38; // 200504 Invalid legacy alphabet
	static final int HV_ERR_NET_EMPTY = 0x30f39; // 200505 After removing delimiters net payload is empty
	static final int HV_ERR_DATE_OUT_OF_RANGE = 0x30f3a; // 200506 Input payload specifies a dated value that is out of
															// range
	static final int HV_ERR_INVALID_DATE_FORMAT = 0x30f3b; // 200507 Input payload specifies an invalid datetime format
	static final int HV_ERR_INPUT_MISMATCH = 0x30f3c; // 200508 Mismatch between input characters and input mask
	static final int HV_ERR_UNRECOGNIZED_PREDEFINED_FORMAT = 0x30f3d; // 200509 Predefined format name given for this
																		// operation was not recognized
	static final int HV_ERR_CRYPTO_INIT_FAILED = 0x30f98; // 200600 Failed to initialize cryptographic backends
	/**
	 * Listed out of numeric order; 200413 belongs with the other 2004xx codes.
	 */
	static final int HV_ERR_NO_MASK_SET = 0x30edd; // 200413 No mask is set for this data
	static final int COMMON_ERR_LOGIC = 0x7a121; // 500001 Error in program logic
	static final int COMMON_ERR_NOT_YET_IMPLEMENTED = 0x7a122; // 500002 This functionality is not yet implemented
	static final int COMMON_ERR_MEMORY = 0x7a123; // 500003 Memory allocation error
	static final int COMMON_ERR_TIMEOUT = 0x7a124; // 500004 Timeout error
	static final int COMMON_ERR_FILE_OPEN = 0x7a134; // 500020 Error opening file
	static final int COMMON_ERR_FILE_READ = 0x7a135; // 500021 Error reading file
	static final int COMMON_ERR_FILE_WRITE = 0x7a136; // 500022 Error writing file
	static final int COMMON_ERR_FILE_CLOSE = 0x7a137; // 500023 Error closing file
	static final int COMMON_ERR_FILE_REMOVE = 0x7a138; // 500024 Error deleting file
	static final int COMMON_ERR_FILE_RENAME = 0x7a139; // 500025 Error renaming file
	static final int COMMON_ERR_NOT_SUPPORTED = 0x7a184; // 500100 Arguments not supported by this functionality
	static final int COMMON_ERR_NULL_ARG = 0x7a185; // 500101 Argument needs to be non NULL
	static final int COMMON_ERR_NON_NULL_ARG = 0x7a186; // 500102 Argument needs to be NULL
	static final int COMMON_ERR_INVALID_ARG = 0x7a187; // 500103 Invalid argument value
	static final int COMMON_ERR_INSUFFICIENT_BUFFER_SIZE = 0x7a188; // 500104 Argument buffer is insufficient in size
	/**
	 * These five codes, 500200 to 500204, are counted by HvException as user data errors, together
	 * with the payload codes it lists.
	 */
	static final int COMMON_ERR_INPUT_VALUE_TOO_SMALL = 0x7a1e8; // 500200 Argument value is too small
	static final int COMMON_ERR_INPUT_VALUE_TOO_LARGE = 0x7a1e9; // 500201 Argument value is too large
	static final int COMMON_ERR_INPUT_TOO_LONG = 0x7a1ea; // 500202 Argument string is too long
	static final int COMMON_ERR_INPUT_TOO_SHORT = 0x7a1eb; // 500203 Argument string is too short
	static final int COMMON_ERR_INPUT_NOT_VALID = 0x7a1ec; // 500204 Argument value is not valid
	static final int COMMON_ERR_FILE_FORMAT = 0x7a1fc; // 500220 Incorrect file format

};
