/*
 * Package-private contract under which implementors report whether their format settings are
 * valid.
 */
package com.renralia.securedata.enterprise.internal.format;

interface Validate {
	public boolean validateFormat();
}
