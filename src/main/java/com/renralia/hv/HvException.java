/*
 * Carries a numeric error code from HvErrorCodes alongside the exception message. getMessage
 * appends the code and its text when a code is set, getBaseMessage returns the bare message, and
 * getHvIsFpeUserDataError sorts codes into input-data errors and other errors.
 */
package com.renralia.hv;

public final class HvException extends Exception implements HvErrorCodes {

	/**
	 * Zero means no code was given; getMessage then returns the plain message with no suffix.
	 */
	protected int m_errorCode = 0;

	/* Exception class constructor */
	public HvException(int errorCode, String message) {
		super(message);
		m_errorCode = errorCode;
	}

	public int getErrorCode() {
		return m_errorCode;
	}

	/**
	 * True only for the twelve codes that describe bad input values (too large, bad or unsupported
	 * code point, corrupted, empty, out-of-range, mismatched, too small or long or short, not
	 * valid); every other code, including alphabet, format and buffer-size errors, returns false.
	 */
	public boolean getHvIsFpeUserDataError() {

		switch (m_errorCode) {
		case HV_ERR_PAYLOAD_TOO_LARGE: // 0x30f34 // 200500
		case HV_ERR_INVALID_CODE_POINT: // 0x30f35 // 200501
		case HV_ERR_UNSUPPORTED_CODE_POINT: // 0x30f36 // 200502
		case HV_ERR_CORRUPTED_DATA: // 0x30f37 // 200503
		case HV_ERR_NET_EMPTY: // 0x30f39 // 200505
		case HV_ERR_DATE_OUT_OF_RANGE: // 0x30f3a // 200506
		case HV_ERR_INPUT_MISMATCH: // 0x30f3c // 200508
		case COMMON_ERR_INPUT_VALUE_TOO_SMALL: // 0x7a1e8 // 500200
		case COMMON_ERR_INPUT_VALUE_TOO_LARGE: // 0x7a1e9 // 500201
		case COMMON_ERR_INPUT_TOO_LONG: // 0x7a1ea // 500202
		case COMMON_ERR_INPUT_TOO_SHORT: // 0x7a1eb // 500203
		case COMMON_ERR_INPUT_NOT_VALID: // 0x7a1ec // 500204
			return true;
		case HV_ERR_INVALID_ALPHABET: // 0x30f38 // 200504
		case HV_ERR_INVALID_DATE_FORMAT: // 0x30f3b // 200507
		case HV_ERR_UNRECOGNIZED_PREDEFINED_FORMAT: // 0x30f3d // 200509
		case COMMON_ERR_INSUFFICIENT_BUFFER_SIZE: // 0x7a188 // 500104
			return false;
		default:
			return false;
		}
	}

	public String getDetailedMessage() {
		return getMessage();
	}

	/**
	 * With a code of 200500 this yields the base message followed by "; Error code: 200500 = " and
	 * the text HvErrorCodeStrings returns for that code.
	 */
	@Override
	public String getMessage() {
		String extendedError = null;

		if (m_errorCode == 0) {
			return super.getMessage();
		} else {
			extendedError = String.format("; Error code: %d = %s", m_errorCode,
					HvErrorCodeStrings.GetErrorCodeString(m_errorCode));
			return super.getMessage() + extendedError;
		}
	}

	public String getBaseMessage() {
		return super.getMessage();
	}
};
