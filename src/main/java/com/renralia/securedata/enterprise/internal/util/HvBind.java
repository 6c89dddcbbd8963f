/*
 * Translates the error code carried by an HvException from the format-preserving engine into the
 * API's error code, through a single switch; any engine code it does not list comes back as the
 * default the caller passes in. The class keeps no state and is used only through its static
 * method.
 */
package com.renralia.securedata.enterprise.internal.util;

import com.renralia.hv.HvException;
import com.renralia.securedata.enterprise.ErrorCodes;

/**
 * Binds the format-preserving engine to the API: maps its error codes to
 * the API's error codes.
 */
public final class HvBind {

	/**
	 * Private so that the class is never instantiated; its one method is static.
	 */
	private HvBind() {
	}

	/**
	 * Returns the API error code (see ErrorCodeStrings) for the engine code of e.
	 * The engine's code names are in com.renralia.hv.HvErrorCodes.
	 *
	 * @param defaultCode returned for an engine code with no API counterpart
	 */
	public static int WrapHVErrorCode(HvException e, int defaultCode) {
		// Every case returns at once, so there is no fall-through; an engine code added later maps
		// to defaultCode until it gets its own case here.
		switch (e.getErrorCode()) {
		// This case and several below return a plain number with the API name only in the trailing
		// comment, so these values are not linked to ErrorCodes and do not follow a change there.
		case HvException.HV_ERR_UNSUPPORTED_KEY_LENGTH: return 16; // VE_ERROR_INVALID_KEY_LENGTH
		case HvException.HV_ERR_UNSUPPORTED_MASK_SETTING: return 708; // VE_ERROR_UNSUPPORTED_MASK_SETTING
		case HvException.HV_ERR_NO_MASK_SET: return ErrorCodes.ERROR_MASKING_NOT_CONFIGURED;
		case HvException.HV_ERR_PAYLOAD_TOO_LARGE: return ErrorCodes.ERROR_TOO_SHORT_FOR_EFPE_KEYNUM;
		case HvException.HV_ERR_INVALID_CODE_POINT: return ErrorCodes.ERROR_INVALID_CODEPOINT;
		case HvException.HV_ERR_UNSUPPORTED_CODE_POINT: return ErrorCodes.ERROR_UNSUPPORTED_CODEPOINT;
		case HvException.HV_ERR_CORRUPTED_DATA: return ErrorCodes.ERROR_CORRUPTED_DATA;
		case HvException.HV_ERR_INVALID_ALPHABET: return ErrorCodes.ERROR_INVALID_ALPHABET;
		case HvException.HV_ERR_NET_EMPTY: return ErrorCodes.ERROR_NET_EMPTY;
		// Out-of-range dates share the general input-out-of-range code, so a caller cannot tell
		// them from other range errors by the code alone.
		case HvException.HV_ERR_DATE_OUT_OF_RANGE: return ErrorCodes.ERROR_INPUT_OUT_OF_RANGE;
		case HvException.HV_ERR_INVALID_DATE_FORMAT: return ErrorCodes.ERROR_INVALID_DATE_FORMAT;
		case HvException.HV_ERR_INPUT_MISMATCH: return ErrorCodes.ERROR_INPUT_DOES_NOT_MATCH_FORMAT;
		case HvException.HV_ERR_UNRECOGNIZED_PREDEFINED_FORMAT: return ErrorCodes.ERROR_UNRECOGNIZED_PREDEFINED_FORMAT;
		case HvException.HV_ERR_CRYPTO_INIT_FAILED: return ErrorCodes.ERROR_INIT_FAILED;
		case HvException.COMMON_ERR_LOGIC: return ErrorCodes.ERROR_LOGIC;
		case HvException.COMMON_ERR_NOT_YET_IMPLEMENTED: return ErrorCodes.ERROR_UNIMPLEMENTED;
		case HvException.COMMON_ERR_MEMORY: return ErrorCodes.ERROR_MEMORY;
		case HvException.COMMON_ERR_TIMEOUT: return ErrorCodes.ERROR_TIMEOUT;
		case HvException.COMMON_ERR_FILE_OPEN: return 514; // VE_ERROR_FILE_OPEN
		case HvException.COMMON_ERR_FILE_READ: return 516; // VE_ERROR_FILE_READ
		case HvException.COMMON_ERR_FILE_WRITE: return 517; // VE_ERROR_FILE_WRITE
		case HvException.COMMON_ERR_FILE_CLOSE: return 515; // VE_ERROR_FILE_CLOSE
		case HvException.COMMON_ERR_FILE_REMOVE: return 518; // VE_ERROR_FILE_DELETE
		case HvException.COMMON_ERR_FILE_RENAME: return 521; // VE_ERROR_FILE_RENAME
		case HvException.COMMON_ERR_NOT_SUPPORTED: return 75; // VE_ERROR_UNSUPPORTED
		case HvException.COMMON_ERR_NULL_ARG: return ErrorCodes.ERROR_NULL_ARG;
		case HvException.COMMON_ERR_NON_NULL_ARG: return ErrorCodes.ERROR_NON_NULL_ARG;
		case HvException.COMMON_ERR_INVALID_ARG: return ErrorCodes.ERROR_INVALID_ARG;
		case HvException.COMMON_ERR_INSUFFICIENT_BUFFER_SIZE: return ErrorCodes.ERROR_INSUFFICIENT_BUFFER_SIZE;
		case HvException.COMMON_ERR_INPUT_VALUE_TOO_SMALL: return ErrorCodes.ERROR_INPUT_VALUE_TOO_SMALL;
		case HvException.COMMON_ERR_INPUT_VALUE_TOO_LARGE: return ErrorCodes.ERROR_INPUT_VALUE_TOO_LARGE;
		// Input length errors from any engine format map to the FPE length codes.
		case HvException.COMMON_ERR_INPUT_TOO_LONG: return ErrorCodes.ERROR_FPE_INPUT_LENGTH_TOO_LONG;
		case HvException.COMMON_ERR_INPUT_TOO_SHORT: return ErrorCodes.ERROR_FPE_INPUT_LENGTH_TOO_SHORT;
		case HvException.COMMON_ERR_INPUT_NOT_VALID: return ErrorCodes.ERROR_INVALID_INPUT;
		case HvException.COMMON_ERR_FILE_FORMAT: return 681; // VE_ERROR_INVALID_FORMAT
		// For example, an engine code absent from these cases returns defaultCode unchanged, so
		// each caller picks its own fallback.
		default: return defaultCode;
		}
	}
}
