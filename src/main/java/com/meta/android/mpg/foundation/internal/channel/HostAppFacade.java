package com.meta.android.mpg.foundation.internal.channel;

import android.app.Activity;
import android.content.Context;

/**
 * Manages host app installation state and gets channel information.
 *
 */
public interface HostAppFacade {

    /**
     * Returns whether the SDK is working inside a channel.
     */
    boolean isInsideChannel();

    /**
     * Returns the channel container package name.
     * If the SDK is working inside or as a channel container, this method returns the
     * channel container package name.
     * If the SDK isn't working as a channel container, this method returns current application
     * package name.
     */
    String getChannelPackage();

    /**
     * Jumps to the host app.
     */
    boolean goToHostApp(Activity activity);

    /**
     * Returns whether the host app is installed on the device.
     */
    boolean isHostAppInstalled();

    /**
     * Returns whether the SDK is working inside the xyx channel.
     */
    boolean isXyxChannel();

    /**
     * Opens the page to download the host app.
     */
    void openDownloadPage(Activity activity);

    /**
     * Initialize channel information.
     */
    void initChannel(Context applicationContext);

    /**
     * Jumps to the host app with params.
     */
    boolean goToHostAppWithParams(Activity activity, String type, String extra);

    /**
     * Returns whether the session holds the user the host app handed over.
     */
    boolean isMetaLoggedIn();

}
