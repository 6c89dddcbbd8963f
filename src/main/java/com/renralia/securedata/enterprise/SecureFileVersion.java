package com.renralia.securedata.enterprise;

/**
 * The versions of the SecureFile format.
 */
public enum SecureFileVersion
{
    VERSION_1,
    VERSION_2
}
