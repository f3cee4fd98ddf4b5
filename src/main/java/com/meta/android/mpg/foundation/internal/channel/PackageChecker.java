/*
 * Finds which host package, if any, is installed, and opens a page to download one.
 * checkInstalledPackages fills two static fields read by isHostAppInstalled and
 * getInstalledPackage, and HostAppLauncher uses both to address its launch Intent.
 */
package com.meta.android.mpg.foundation.internal.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.intermodal.util.Logger;
import app.intermodal.util.TaskRunner;

final class PackageChecker {

    /**
     * Checked in this order, and the first one found wins, so the first listed package is
     * preferred when both are installed.
     */
    private static final String[] TARGET_PACKAGES = { "com.meta.xyx", "com.meta.box" };

    private static boolean hostAppInstalled;
    private static String installedPackage;

    public static void openDownloadPage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.gamehub.example/apiserv/api/deliveryTest/ABTest?id=SDK"));
        activity.startActivity(intent);
    }

    public static void checkInstalledPackages(Context context) {
        if (context == null) {
            return;
        }

        // The lookup runs later on the UI thread, so the fields stay false and null until it has
        // run; once set, they are never cleared.
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (String packageName : TARGET_PACKAGES) {
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                        Logger.d(packageInfo);
                        if (packageInfo != null) {
                            installedPackage = packageName;
                            hostAppInstalled = true;
                            break;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // A missing package is only logged and the loop moves on to the next
                        // candidate.
                        Logger.d(e);
                    }
                }
            }
        });
    }

    public static boolean isHostAppInstalled() {
        return hostAppInstalled;
    }

    public static String getInstalledPackage() {
        return installedPackage;
    }

}
