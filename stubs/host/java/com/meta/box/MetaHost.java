// Stands in for the MetaApp host app (package com.meta.box): it is installed, answers the SDK's login
// and pay broadcasts for its current user, shows its quit float view over a game activity and runs
// its entry activity.
package com.meta.box;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.view.WindowManager;

import app.payment.flow.PayManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.Map;

public final class MetaHost {

    public static final String HOST_PACKAGE = "com.meta.box";

    private static Application game;
    private static Context hostContext;
    private static String[] user;
    private static boolean paid;

    private MetaHost() {
    }

    /**
     * Installs the host package and registers its receivers for the game's broadcasts. A new game
     * application starts with the default host user (player 10000001 of stubs/server/data.json)
     * and the host's pay cancelled.
     */
    public static void install(Application app) {
        if (game == app) {
            return;
        }
        game = app;
        setUser("10000001", "sid-10000001", "Player0001", "http://127.0.0.1:18080/static/icon/1.png");
        paid = false;
        hostContext = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return HOST_PACKAGE;
            }

            @Override
            public ClassLoader getClassLoader() {
                return MetaHost.class.getClassLoader();
            }
        };

        PackageInfo info = new PackageInfo();
        info.packageName = HOST_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);

        final String pkg = app.getPackageName();
        IntentFilter filter = new IntentFilter(pkg + "_META_LOGIN_REQ");
        filter.addAction(pkg + "_META_PAY_INIT");
        filter.addAction(pkg + "_META_PAY_FILL");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.endsWith("_META_LOGIN_REQ")) {
                    Intent resp = new Intent(pkg + "_META_LOGIN_RESP");
                    if (user != null) {
                        resp.putExtra("extra_cpuid", user[0]).putExtra("extra_cpsid", user[1])
                                .putExtra("extra_username", user[2]).putExtra("extra_usericon", user[3]);
                    }
                    hostContext.sendBroadcast(resp);
                } else if (action.endsWith("_META_PAY_INIT")) {
                    // the player picks WeChat (1) and no voucher on the host's pay page
                    hostContext.sendBroadcast(new Intent(pkg + "_META_PAY_NOTIFY").putExtras(intent)
                            .putExtra("extra_type", "1").putExtra("extra_voucher", ""));
                } else {
                    // the host pays the signed order and hands the game its result
                    Map<?, ?> order = (Map<?, ?>) intent.getSerializableExtra("extra_map");
                    PayManager.getInstance().payBack(paid, !paid, String.valueOf(order.get("o")));
                }
            }
        }, filter, Context.RECEIVER_EXPORTED);
    }

    /** Switches the host's current user; a null uid logs the host out. */
    public static void setUser(String uid, String sid, String userName, String userIcon) {
        user = uid == null ? null : new String[]{uid, sid, userName, userIcon};
    }

    /** Sets what the host's pay gives: paid, or cancelled (the default). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** The host's own context: its package name and class loader. */
    public static Context hostContext() {
        return hostContext;
    }

    /** The current user as {uid, sid, userName, userIcon}, or null when logged out. */
    public static String userJson() {
        if (user == null) {
            return null;
        }
        try {
            return new JSONObject().put("uid", user[0]).put("sid", user[1])
                    .put("userName", user[2]).put("userIcon", user[3]).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds the host's quit float view to the game activity's window, as the container does. */
    public static void showFloatView(Activity activity) {
        activity.getWindowManager().addView(new QuitGameFloatView(hostContext),
                new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT));
    }

    /**
     * Runs the host's entry activity with the intent the SDK started, then the game's entry
     * activity with the intent the host sends back; returns that activity, or null when the host
     * sent none.
     */
    public static Activity openEntry(Intent sdkIntent) {
        Activity host = Robolectric.buildActivity(com.meta.box.sdk.entry.MetaEntryActivity.class, sdkIntent)
                .create().get();
        Intent back = shadowOf(host).getNextStartedActivity();
        if (back == null) {
            return null;
        }
        return Robolectric.buildActivity(
                com.meta.android.mpg.account.internal.ui.activity.MetaEntryActivity.class, back).create().get();
    }
}
