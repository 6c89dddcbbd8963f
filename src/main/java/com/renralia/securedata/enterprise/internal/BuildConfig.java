package com.renralia.securedata.enterprise.internal;

/**
 * Build specifics of the SDK
 */
public final class BuildConfig {
    /** SDK Official name */
    public static final String NAME = "SimpleAPI-Pure-Java";

    /**
     * Current SDK version.
     */
    public static final String VERSION = "6.10.0-61ce7d8";
    public static final int VERSION_NUMBER = 6100000;

    private BuildConfig() {

    }
}
