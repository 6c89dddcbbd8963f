/*
 * Internal format error whose package-private constructor lets only classes in this package create
 * it.
 */
package com.renralia.securedata.enterprise.internal.format;

import com.renralia.securedata.enterprise.internal.util.VeInternalException;

public final
class FormatException extends VeInternalException {

	FormatException(String message) {
		super(message);
	}
}
