/*
 * Decides, when initChannel runs, whether the app runs inside a channel container and which
 * package that container is, and keeps both in static fields that HostAppFacadeImpl reads. The
 * decision rests on the path of the app's cache directory. Until initChannel runs, the getters
 * return false and null.
 */
package com.meta.android.mpg.foundation.internal.channel;

import android.content.Context;
import android.text.TextUtils;

import app.intermodal.util.Logger;

import java.io.File;

final class ChannelInfo {

    private static final String TAG = "fa";

    private static boolean insideChannel;
    private static String channelPackage;

    public static String getChannelPackage() {
        return channelPackage;
    }

    /**
     * Removes the root text and keeps the first path segment; for example path
     * /data/data/a.b/l/d/x/cache with root /data/data/ gives a.b.
     */
    private static String extractPackage(String path, String rootPath) {
        String result = path.replace(rootPath, "");

        Logger.d(TAG, "path", result);

        return result.split("/")[0];
    }

    public static void initChannel(Context applicationContext) {
        File dir = applicationContext.getCacheDir();
        String path = dir.getAbsolutePath();
        // A cache path containing l/d counts as inside a channel; the container package is then
        // taken from the first segment after one of two known data roots.
        if (path != null && path.contains("l/d")) {
            insideChannel = true;

            String rootPath = "/data/data/";
            if (path.startsWith(rootPath)) {
                channelPackage = extractPackage(path, rootPath);
            } else {
                rootPath = "/data/user/0/";
                if (path.startsWith(rootPath)) {
                    channelPackage = extractPackage(path, rootPath);
                }
            }

            if (!TextUtils.isEmpty(channelPackage)) {
                Logger.d(TAG, "inside", "channelPackage", channelPackage);
            } else {
                // If the path starts with neither root, or the segment is empty, the app's own
                // package name is used.
                channelPackage = applicationContext.getPackageName();
                Logger.d(TAG, "inside", "channelPackage", channelPackage);
            }

        } else {
            insideChannel = false;
            channelPackage = applicationContext.getPackageName();
            Logger.d(TAG, "outside", "channelPackage", channelPackage);
        }
    }

    public static boolean isInsideChannel() {
        return insideChannel;
    }

}
