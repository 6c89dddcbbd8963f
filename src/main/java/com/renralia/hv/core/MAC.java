/*
 * Abstracts a keyed MAC that turns one whole input into its tag.
 */
package com.renralia.hv.core;

import java.security.GeneralSecurityException;

public interface MAC {

    byte[] doFinal(byte[] input) throws GeneralSecurityException;

}
