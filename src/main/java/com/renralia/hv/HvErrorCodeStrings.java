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
    	// Maps numeric error codes to symbolic names. Codes 2005xx cover payload, code point,
    	// corruption and empty-input errors, such as those thrown by HvDecimal. Codes 5002xx cover
    	// input length, including the 500202 and 500203 used for digit-count limits.
    	switch (ec) {
    		// - HV_ERR
            case 200404:
                return "HV_ERR_RADIX_NOT_SUPPORTED";

            case 200405:
                return "HV_ERR_UNSUPPORTED_KEY_LENGTH";

            case 200408:
                return "HV_ERR_UNSUPPORTED_MASK_SETTING";

            case 200409:
                return "HV_ERR_CODE_POINT_ALREADY_MAPPED";

            case 200410:
                return "HV_ERR_MAP_ALREADY_FINALIZED";

            case 200411:
                return "HV_ERR_MAP_NOT_YET_FINALIZED";

            case 200412:
                return "HV_ERR_MAP_IS_DEAD";

            case 200413:
                return "HV_ERR_NO_MASK_SET";

            case 200500:
                return "HV_ERR_PAYLOAD_TOO_LARGE";

            case 200501:
                return "HV_ERR_INVALID_CODE_POINT";

            case 200502:
                return "HV_ERR_UNSUPPORTED_CODE_POINT";

            case 200503:
                return "HV_ERR_CORRUPTED_DATA";

            case 200504:
                return "HV_ERR_INVALID_ALPHABET";

            case 200505:
                return "HV_ERR_NET_EMPTY";

            case 200506:
                return "HV_ERR_DATE_OUT_OF_RANGE";

            case 200507:
                return "HV_ERR_INVALID_DATE_FORMAT";

            case 200508:
                return "HV_ERR_INPUT_MISMATCH";

            case 200509:
                return "HV_ERR_UNRECOGNIZED_PREDEFINED_FORMAT";

            case 200600:
                // The 2006xx range currently holds only this code.
                return "HV_ERR_CRYPTO_INIT_FAILED";

    		// - COMMON ERR - Internal ERRORS
    		case 500001:
    			return "COMMON_ERR_LOGIC";
    		case 500002:
    			return "COMMON_ERR_NOT_YET_IMPLEMENTED";
    		case 500003:
    			return "COMMON_ERR_MEMORY";
    		case 500004:
    			return "COMMON_ERR_TIMEOUT";
    			
    		// - COMMON ERR - File Errors
    		case 500020:
    			return "COMMON_ERR_FILE_OPEN";
    		case 500021:
    			return "COMMON_ERR_FILE_READ";
    		case 500022:
    			return "COMMON_ERR_FILE_WRITE";
    		case 500023:
    			return "COMMON_ERR_FILE_CLOSE";
    		case 500024:
    			return "COMMON_ERR_FILE_REMOVE";
    		case 500025:
    			return "COMMON_ERR_FILE_RENAME";
    			
    		// - COMMON ERR - Argument Errors
    		case 500100:
    			return "COMMON_ERR_NOT_SUPPORTED";
    		case 500101:
    			return "COMMON_ERR_NULL_ARG";
    		case 500102:
    			return "COMMON_ERR_NON_NULL_ARG";
    		case 500103:
    			return "COMMON_ERR_INVALID_ARG";
    		case 500104:
    			return "COMMON_ERR_INSUFFICIENT_BUFFER_SIZE";
    			
    		// - COMMON ERR - Input Errors
    		case 500200:
    			return "COMMON_ERR_INPUT_VALUE_TOO_SMALL";
    		case 500201:
    			return "COMMON_ERR_INPUT_VALUE_TOO_LARGE";
    		case 500202:
    			return "COMMON_ERR_INPUT_TOO_LONG";
    		case 500203:
    			return "COMMON_ERR_INPUT_TOO_SHORT";
    		case 500204:
    			return "COMMON_ERR_INPUT_NOT_VALID";
    			
    		// - COMMON ERR - Data Errors
    		case 500220:
    			return "COMMON_ERR_FILE_FORMAT";

            // Any code not listed falls through to the empty string.
            default:
                break;
        }

        // An unknown code yields an empty string, never null, so callers can append the result
        // without checking.
        return "";
    }

}
