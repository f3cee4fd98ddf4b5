package app.intermodal.context;

import android.app.Application;
import android.content.Context;

/**
 * Holds the game's Application and app key, filled when the SDK starts.
 */
public final class SdkContext {

    private static final SdkContext INSTANCE = new SdkContext();

    private Application application;
    private String appKey;

    private SdkContext() {
    }

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    /**
     * Called by the start with the game's Application and app key.
     */
    public void attach(Application application, String appKey) {
        this.application = application;
        this.appKey = appKey;
    }

    public Context getContext() {
        return application;
    }

    public Application getApplication() {
        return application;
    }

    public String getPackageName() {
        return application == null ? null : application.getPackageName();
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * The game's package: the package of the Application that started the SDK.
     */
    public String getGamePackage() {
        return getPackageName();
    }
}
