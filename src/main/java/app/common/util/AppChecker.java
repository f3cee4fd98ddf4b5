/*
 * Tells whether either of two payment apps is installed by asking the package manager for its
 * package info.
 */
package app.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the payment apps are installed.
 */
public final class AppChecker {

    private AppChecker() {
    }

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isAlipayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; a NameNotFoundException means the package is
            // absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
