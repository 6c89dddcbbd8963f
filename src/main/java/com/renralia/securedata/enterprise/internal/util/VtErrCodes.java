package com.renralia.securedata.enterprise.internal.util;

import com.renralia.securedata.enterprise.ErrorCodes;

/**
 * Error codes of the internal exceptions; they share the code space of the public API.
 */
public interface VtErrCodes extends ErrorCodes {
}
