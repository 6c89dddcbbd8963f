/*
 * Turns an integer error code from HvErrorCodes into the name of its constant as a string, through
 * one switch in a static interface method with no state. Codes without a case yield an empty
 * string rather than null, so callers can test for an unknown code with isEmpty().
 */
package com.renralia.hv;

/**
 * Convert API error codes to strings.
 */

interface HvErrorCodeStrings {
    
    /** Get error code string.
     *  This function yields predefined error code strings.
     * 
     *  @param ec Error code.
     *  @return Predefined error string. Empty string if the error code is not predefined.
     */
    public static String GetErrorCodeString( /* itar public */
            final int ec 
            )
    {
    	// Each case label is a compile-time constant from HvErrorCodes, so two codes with the same
    	// value would not compile as duplicate labels; every case returns directly, so none falls
    	// through.
    	switch (ec) {
    		// - HV_ERR
            case HvErrorCodes.HV_ERR_RADIX_NOT_SUPPORTED:
                // Each returned string is the exact constant name, so
                // HvErrorCodes.HV_ERR_NET_EMPTY maps to "HV_ERR_NET_EMPTY".
                return "HV_ERR_RADIX_NOT_SUPPORTED";

            case HvErrorCodes.HV_ERR_UNSUPPORTED_KEY_LENGTH:
                return "HV_ERR_UNSUPPORTED_KEY_LENGTH";

            case HvErrorCodes.HV_ERR_UNSUPPORTED_MASK_SETTING:
                return "HV_ERR_UNSUPPORTED_MASK_SETTING";

            case HvErrorCodes.HV_ERR_CODE_POINT_ALREADY_MAPPED:
                return "HV_ERR_CODE_POINT_ALREADY_MAPPED";

            case HvErrorCodes.HV_ERR_MAP_ALREADY_FINALIZED:
                return "HV_ERR_MAP_ALREADY_FINALIZED";

            case HvErrorCodes.HV_ERR_MAP_NOT_YET_FINALIZED:
                return "HV_ERR_MAP_NOT_YET_FINALIZED";

            case HvErrorCodes.HV_ERR_MAP_IS_DEAD:
                return "HV_ERR_MAP_IS_DEAD";

            case HvErrorCodes.HV_ERR_NO_MASK_SET:
                return "HV_ERR_NO_MASK_SET";

            // HvDecimal raises this from embed when the payload or required capacity does not fit
            // below the digit-count ratio, or exceeds 32 bits.
            case HvErrorCodes.HV_ERR_PAYLOAD_TOO_LARGE:
                return "HV_ERR_PAYLOAD_TOO_LARGE";

            // HvDecimal raises this when plaintext holds a character found only in the embed
            // alphabet, or ciphertext holds a plain digit.
            case HvErrorCodes.HV_ERR_INVALID_CODE_POINT:
                return "HV_ERR_INVALID_CODE_POINT";

            case HvErrorCodes.HV_ERR_UNSUPPORTED_CODE_POINT:
                return "HV_ERR_UNSUPPORTED_CODE_POINT";

            // HvDecimal raises this from unembed when the recovered value lies past the decimal
            // range or the payload is wider than 32 bits.
            case HvErrorCodes.HV_ERR_CORRUPTED_DATA:
                return "HV_ERR_CORRUPTED_DATA";

            case HvErrorCodes.HV_ERR_INVALID_ALPHABET:
                return "HV_ERR_INVALID_ALPHABET";

            // HvDecimal raises this when an input has no protectable digits and rejectNetEmpty()
            // was called.
            case HvErrorCodes.HV_ERR_NET_EMPTY:
                return "HV_ERR_NET_EMPTY";

            case HvErrorCodes.HV_ERR_DATE_OUT_OF_RANGE:
                return "HV_ERR_DATE_OUT_OF_RANGE";

            case HvErrorCodes.HV_ERR_INVALID_DATE_FORMAT:
                return "HV_ERR_INVALID_DATE_FORMAT";

            case HvErrorCodes.HV_ERR_INPUT_MISMATCH:
                return "HV_ERR_INPUT_MISMATCH";

            case HvErrorCodes.HV_ERR_UNRECOGNIZED_PREDEFINED_FORMAT:
                return "HV_ERR_UNRECOGNIZED_PREDEFINED_FORMAT";

            case HvErrorCodes.HV_ERR_CRYPTO_INIT_FAILED:
                return "HV_ERR_CRYPTO_INIT_FAILED";

    		// - COMMON ERR - Internal ERRORS
    		case HvErrorCodes.COMMON_ERR_LOGIC:
    			return "COMMON_ERR_LOGIC";
    		case HvErrorCodes.COMMON_ERR_NOT_YET_IMPLEMENTED:
    			return "COMMON_ERR_NOT_YET_IMPLEMENTED";
    		case HvErrorCodes.COMMON_ERR_MEMORY:
    			return "COMMON_ERR_MEMORY";
    		case HvErrorCodes.COMMON_ERR_TIMEOUT:
    			return "COMMON_ERR_TIMEOUT";
    			
    		// - COMMON ERR - File Errors
    		case HvErrorCodes.COMMON_ERR_FILE_OPEN:
    			return "COMMON_ERR_FILE_OPEN";
    		case HvErrorCodes.COMMON_ERR_FILE_READ:
    			return "COMMON_ERR_FILE_READ";
    		case HvErrorCodes.COMMON_ERR_FILE_WRITE:
    			return "COMMON_ERR_FILE_WRITE";
    		case HvErrorCodes.COMMON_ERR_FILE_CLOSE:
    			return "COMMON_ERR_FILE_CLOSE";
    		case HvErrorCodes.COMMON_ERR_FILE_REMOVE:
    			return "COMMON_ERR_FILE_REMOVE";
    		case HvErrorCodes.COMMON_ERR_FILE_RENAME:
    			return "COMMON_ERR_FILE_RENAME";
    			
    		// - COMMON ERR - Argument Errors
    		case HvErrorCodes.COMMON_ERR_NOT_SUPPORTED:
    			return "COMMON_ERR_NOT_SUPPORTED";
    		case HvErrorCodes.COMMON_ERR_NULL_ARG:
    			return "COMMON_ERR_NULL_ARG";
    		case HvErrorCodes.COMMON_ERR_NON_NULL_ARG:
    			return "COMMON_ERR_NON_NULL_ARG";
    		case HvErrorCodes.COMMON_ERR_INVALID_ARG:
    			return "COMMON_ERR_INVALID_ARG";
    		case HvErrorCodes.COMMON_ERR_INSUFFICIENT_BUFFER_SIZE:
    			return "COMMON_ERR_INSUFFICIENT_BUFFER_SIZE";
    			
    		// - COMMON ERR - Input Errors
    		case HvErrorCodes.COMMON_ERR_INPUT_VALUE_TOO_SMALL:
    			return "COMMON_ERR_INPUT_VALUE_TOO_SMALL";
    		case HvErrorCodes.COMMON_ERR_INPUT_VALUE_TOO_LARGE:
    			return "COMMON_ERR_INPUT_VALUE_TOO_LARGE";
    		// HvDecimal raises this for more than 50 digits, or more than a positive configured
    		// maximum.
    		case HvErrorCodes.COMMON_ERR_INPUT_TOO_LONG:
    			return "COMMON_ERR_INPUT_TOO_LONG";
    		// HvDecimal raises this for fewer digits than the configured minimum, too few to fill
    		// the clear digits, or too few for Luhn handling.
    		case HvErrorCodes.COMMON_ERR_INPUT_TOO_SHORT:
    			return "COMMON_ERR_INPUT_TOO_SHORT";
    		case HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID:
    			return "COMMON_ERR_INPUT_NOT_VALID";
    			
    		// - COMMON ERR - Data Errors
    		case HvErrorCodes.COMMON_ERR_FILE_FORMAT:
    			return "COMMON_ERR_FILE_FORMAT";

            // Unknown codes leave the switch here instead of returning, so they reach the
            // empty-string result below.
            default:
                break;
        }

        // Reached only for codes without a case above.
        return "";
    }

}
