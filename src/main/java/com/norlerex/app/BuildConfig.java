package com.norlerex.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.norlerex.app";
    public static final String BUILD_TYPE = "release";
    public static final String BASE_URL = "https://payments.example";
    public static final boolean SERVER_EDITABLE = false;
    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "1.2.1";

    public static final boolean DEBUG = false;
}
