package app.intermodal.util;

/**
 * The SDK version number; the host app sends it and MetaEntryActivity checks it.
 */
public final class SdkVersion {

    private static final int VERSION_CODE = 10000;

    private SdkVersion() {
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static int getVersion() {
        return VERSION_CODE;
    }
}
