package com.FendaRen.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.FendaRen.app";
    public static final String BUILD_TYPE = "production";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 277;
    public static final String VERSION_NAME = "1.5.0";
    // Fields from build type: production
    public static final String GA_TRACKING_ID = "UA-XXXXXXXX-X";
    public static final String SERVER = "https://api.example/TravelKitService.svc/rest/";
}
