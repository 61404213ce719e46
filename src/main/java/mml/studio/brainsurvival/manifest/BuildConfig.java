package mml.studio.brainsurvival.manifest;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "mml.studio.brainsurvival";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.4.2";
    public static final int VERSION_CODE = 142;
}
