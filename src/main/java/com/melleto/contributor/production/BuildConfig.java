package com.melleto.contributor.production;

/**
 * The build's constants, as the Android build would generate them.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.melleto.contributor.production";
    public static final int VERSION_CODE = 152;
    public static final String VERSION_NAME = "1.52.0.0";
}
