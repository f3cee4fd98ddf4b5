/*
 * Implements HostAppFacade by delegating: ChannelInfo for channel state, PackageChecker for host
 * detection and the download page, and HostAppLauncher for starting the host app. It keeps no
 * state of its own and is reached as a singleton through HostFacadeProvider.
 */
package com.meta.android.mpg.foundation.internal.channel;

import android.app.Activity;
import android.content.Context;

import app.account.session.UserSessionProvider;

final class HostAppFacadeImpl implements HostAppFacade {

    public static HostAppFacadeImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final HostAppFacadeImpl INSTANCE = new HostAppFacadeImpl();
    }

    @Override
    public boolean isInsideChannel() {
        return ChannelInfo.isInsideChannel();
    }

    @Override
    public String getChannelPackage() {
        return ChannelInfo.getChannelPackage();
    }

    @Override
    public boolean goToHostApp(Activity activity) {
        return HostAppLauncher.goToHostApp(activity);
    }

    @Override
    public boolean isHostAppInstalled() {
        return PackageChecker.isHostAppInstalled();
    }

    @Override
    public boolean isXyxChannel() {
        // True only inside a channel whose container package equals the fixed xyx package name.
        return isInsideChannel() && "com.meta.xyx".equals(getChannelPackage());
    }

    @Override
    public void openDownloadPage(Activity activity) {
        PackageChecker.openDownloadPage(activity);
    }

    @Override
    public void initChannel(Context applicationContext) {
        // The installed-package check is posted to the UI thread, so isHostAppInstalled can still
        // be false right after this returns; the channel info is set before this method returns.
        PackageChecker.checkInstalledPackages(applicationContext);
        ChannelInfo.initChannel(applicationContext);
    }

    @Override
    public boolean goToHostAppWithParams(Activity activity, String type, String extra) {
        return HostAppLauncher.goToHostAppWithParams(activity, type, extra);
    }

    @Override
    public boolean isMetaLoggedIn() {
        // A logged-in session outside a channel still gives false.
        return isInsideChannel() && UserSessionProvider.getSession().isLoggedIn();
    }
}
