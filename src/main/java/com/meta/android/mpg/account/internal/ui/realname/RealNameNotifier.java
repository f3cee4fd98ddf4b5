/*
 * Broadcasts an Intent whose action is the SDK package name followed by _META_REAL_NAME_UPDATE, so
 * receivers registered for that action learn of a successful verification.
 */
package com.meta.android.mpg.account.internal.ui.realname;

import android.content.Intent;

import app.intermodal.context.SdkContext;
import app.intermodal.util.Logger;

/**
 * Handles updating the game 广播.
 *
 */
final class RealNameNotifier {

    public static void sendRealNameUpdate() {
        Logger.i("notify real name");
        String action = SdkContext.getInstance().getPackageName() + "_META_REAL_NAME_UPDATE";
        // Nothing is sent while the SDK context is unset.
        if (SdkContext.getInstance().getContext() == null) {
            return;
        }
        SdkContext.getInstance().getContext().sendBroadcast(new Intent(action));

    }
}
