/*
 * Starts the host app's entry activity with an explicit Intent. The Intent carries the SDK
 * version, this app's package, its app key, a sendReq URI with optional type and extra, and a
 * checksum over those four values. Both public methods return false without launching when
 * PackageChecker has found no host package, and return false when starting the activity throws.
 */
package com.meta.android.mpg.foundation.internal.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.intermodal.context.SdkContext;
import app.intermodal.util.Logger;
import app.intermodal.util.SdkVersion;

import com.meta.android.mpg.foundation.internal.ChecksumUtils;

final class HostAppLauncher {

    /**
     * The checksum is computed from the same four values that go into the extras, so the extras
     * and the checksum agree only if they are changed together.
     */
    private static Intent buildIntent(Context context, String type, String extra) {
        Intent intent = new Intent();
        int version = SdkVersion.getVersion();
        intent.putExtra("_metaMsg_sdkVersion", version);

        String packageName = context.getPackageName();
        intent.putExtra("_metaMsg_appPackage", packageName);

        String appKey = SdkContext.getInstance().getAppKey();
        intent.putExtra("_metaMsg_appKey", appKey);

        String content = buildAccessUri(type, extra);
        intent.putExtra("_metaMsg_content", content);

        String checksum = ChecksumUtils.compute(version, packageName, appKey, content);
        intent.putExtra("_metaMsg_checksum", checksum);

        // The target is the package PackageChecker found plus the fixed entry activity class under
        // it; the public methods check that a host app was found before building this.
        intent.setClassName(
                PackageChecker.getInstalledPackage(),
                PackageChecker.getInstalledPackage() + ".sdk.entry.MetaEntryActivity"
        );

        // NEW_TASK with MULTIPLE_TASK starts the host activity in a new task apart from the
        // caller's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        return intent;
    }

    /**
     * An empty type or extra is left out; for example type 0 with a null extra gives a sendReq URI
     * whose query is appKey=K&type=0 for app key K.
     */
    private static String buildAccessUri(String type, String extra) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("MetaApp");
        builder.authority("sendReq");
        builder.appendQueryParameter("appKey", SdkContext.getInstance().getAppKey());

        if (!TextUtils.isEmpty(type)) {
            builder.appendQueryParameter("type", type);
        }

        if (!TextUtils.isEmpty(extra)) {
            builder.appendQueryParameter("extra", extra);
        }

        Logger.d("createAccessUri", builder.toString());

        return builder.toString();
    }

    public static boolean goToHostApp(Activity activity) {
        if (PackageChecker.isHostAppInstalled()) {
            Logger.d("goToMetaApp");
            // A plain jump sends type 0 and no extra.
            Intent intent = buildIntent(activity, "0", null);
            try {
                activity.startActivity(intent);
                return true;
            } catch (Throwable e) {
                // Any Throwable, such as ActivityNotFoundException when the entry activity is
                // absent, is logged and reported as false.
                Logger.d("goToMetaApp error", e);
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean goToHostAppWithParams(Activity activity, String type, String extra) {
        if (PackageChecker.isHostAppInstalled()) {
            Logger.d("goToMetaApp", type, extra);
            Intent intent = buildIntent(activity, type, extra);
            try {
                activity.startActivity(intent);
                return true;
            } catch (Throwable e) {
                Logger.d("goToMetaApp error", e);
                return false;
            }
        } else {
            return false;
        }
    }
}
