/*
 * Signals district data that cannot be parsed. The message-only constructor is package-private,
 * while the one that takes a cause is public.
 */
package com.renralia.securedata.enterprise.internal.district;

import com.renralia.securedata.enterprise.internal.util.VeInternalException;

public final class DistrictParseException extends VeInternalException {

    DistrictParseException(String message) {
        super(message);
    }

    public DistrictParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
