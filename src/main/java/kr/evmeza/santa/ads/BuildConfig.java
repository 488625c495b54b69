package kr.evmeza.santa.ads;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final String API_BASE_URL = "https://dev.adserver.example:81";
    public static final String MEDIATION_URL = "https://mediation.adserver.example";
    public static final String UID20_URL = "https://uid.idservice.example";
    public static final String LIBRARY_PACKAGE_NAME = "kr.evmeza.santa.ads";
    public static final boolean DEBUG = false;
    public static final String VERSION = "2.0.0";
}
