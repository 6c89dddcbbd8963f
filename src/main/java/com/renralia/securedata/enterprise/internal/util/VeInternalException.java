package com.renralia.securedata.enterprise.internal.util;

/**
 * Base class for internal exceptions.
 */
public abstract class VeInternalException extends Exception implements
		VtErrCodes {

	protected VeInternalException() {
		super();
	}

	protected VeInternalException(String message) {
		super(message);
	}

	protected VeInternalException(String message, Throwable cause) {
		super(message, cause);
		// take over the cause's error code unless it is still the default
		if (cause instanceof VeInternalException) {
			int origErr = ((VeInternalException) cause).getErrorCode();
			if (origErr != ERROR_GENERAL) {
				vtkErrorCode = origErr;
			}
		}
	}

	protected VeInternalException(String message, int errorCode) {
		super(message);
		vtkErrorCode = errorCode;
	}

	protected VeInternalException(String message, int errorCode, Throwable cause) {
		this(message, cause);
		// The explicit code replaces any code the delegated constructor copied from the cause.
		vtkErrorCode = errorCode;
	}

	public int getErrorCode() {
		return vtkErrorCode;
	}
	
	public boolean getIsDataError(){
		return isDataError;
	}

	/**
	 * Returns the exception message; for a nonzero error code it also
	 * includes the code and its description.
	 */
	@Override
	public String getMessage() {
		// Only code 0 omits the suffix; the default 1 still adds it.
		if (vtkErrorCode != 0) {
			String extendedError = String
					.format("; Error code: %d = %s",
							Integer.valueOf(vtkErrorCode), ErrorCodeStrings
									.GetSimpleAPIErrorCodeString(vtkErrorCode));
			return super.getMessage() + extendedError;
		} else {
			return super.getMessage();
		}
	}
	
	/**
	 * Returns the regular exception message from superclass.
	 */
	public String getBaseMessage(){
		return super.getMessage();
	}

	/**
	 * Default code is 1; the cause-chaining constructor treats 1 as unset and won't copy it. Field
	 * initializers run right after super(), so constructor assignments override this default.
	 */
	protected int vtkErrorCode = ERROR_GENERAL;
	protected boolean isDataError = false;
	private static final long serialVersionUID = 1717962706093859333L;
}
