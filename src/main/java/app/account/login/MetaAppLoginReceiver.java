/*
 * Fetches the host app's current user through a broadcast round trip. sendLoginRequest registers
 * this receiver for the package-specific response action and then broadcasts the request action.
 * onReceive reads four user extras, saves them into the user session, reports through the callback
 * whether the uid differs from the stored one, and unregisters itself. Each instance handles one
 * exchange, because it unregisters after the first matching response.
 */
package app.account.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import app.account.session.UserSessionProvider;
import app.intermodal.event.SdkEvents;
import app.intermodal.util.IntentExtras;
import app.intermodal.util.Logger;
import app.intermodal.util.StringUtils;

import com.meta.android.mpg.account.callback.MetaAppLoginCallback;

/**
 * description：获取233账户信息
 */
public final class MetaAppLoginReceiver extends BroadcastReceiver {

    private final Activity activity;
    private final String requestAction;
    private final String responseAction;
    private final MetaAppLoginCallback callback;

    MetaAppLoginReceiver(Activity activity, MetaAppLoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Both actions are prefixed with the activity's package name; for example, package
        // com.example.game gives com.example.game_META_LOGIN_REQ and
        // com.example.game_META_LOGIN_RESP.
        this.requestAction = activity.getPackageName() + "_META_LOGIN_REQ";
        this.responseAction = activity.getPackageName() + "_META_LOGIN_RESP";
    }

    public static void startLogin(Activity activity, final MetaAppLoginCallback callback) {
        // The wrapper forwards each result unchanged, so callback must not be null or forwarding
        // throws.
        new MetaAppLoginReceiver(activity, new MetaAppLoginCallback() {
            @Override
            public void onSuccess(boolean changed, String uid, String cpsId, String username, String userIcon) {
                callback.onSuccess(changed, uid, cpsId, username, userIcon);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        })
                .sendLoginRequest();
        Logger.debug("MetaAppLoginInvoker call meta app login");
    }

    /**
     * 更新用户缓存
     *
     * @return 是否为不同用户, 和之前保存的不一致
     */
    private boolean updateUser(String uid, String cpsId, String userName, String userIcon) {
        boolean changed;
        String oldUid = UserSessionProvider.getSession().getUserInfo().uid;
        // An empty stored uid counts as unchanged, so a first login never reports a change; a
        // stored "a" and a new "b" gives true and sends a user-changed event.
        if (TextUtils.isEmpty(oldUid) || TextUtils.equals(oldUid, uid)) {
            changed = false;
        } else {
            changed = true;
            Logger.debug("LoginReceiver onReceive get user changed", oldUid, uid);
            SdkEvents.sendUserChanged(oldUid, uid);
        }
        // The session is overwritten whether or not the user changed.
        UserSessionProvider.getSession()
                .saveUserSession(uid, cpsId, userName, userIcon);
        return changed;
    }

    void sendLoginRequest() {
        if (null != activity) {
            // Not exported: only the host that runs this game in its own process may answer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The flag constant exists from API 33; earlier versions only have the
                // two-argument form.
                activity.registerReceiver(this, new IntentFilter(responseAction), Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(this, new IntentFilter(responseAction));
            }
            // Sent after registration so that a reply cannot arrive before the receiver is
            // listening.
            activity.sendBroadcast(new Intent(requestAction));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        Logger.debug("MetaAppLoginInvoker onReceive", action, intent);

        // Other actions are ignored and leave the receiver registered.
        if (responseAction.equals(action)) {
            String uid = IntentExtras.getString(intent, "extra_cpuid", "");
            String cpsId = IntentExtras.getString(intent, "extra_cpsid", "");
            String userName = IntentExtras.getString(intent, "extra_username", "");
            String userIcon = IntentExtras.getString(intent, "extra_usericon", "");
            // All four extras must be non-empty; any empty one, including a missing extra
            // defaulted to "", gives failure code 13.
            if (!StringUtils.isAnyEmpty(uid, cpsId, userName, userIcon)) {
                boolean changed = updateUser(uid, cpsId, userName, userIcon);
                Logger.debug("MetaAppLoginInvoker onReceive get user", uid, cpsId, userName, userIcon, changed);
                if (null != callback) {
                    callback.onSuccess(changed, uid, cpsId, userName, userIcon);
                }
            } else {
                Logger.debug("MetaAppLoginInvoker onReceive get null");
                if (null != callback) {
                    callback.onFail(13, "login fail by metaApp");
                }
            }
            // Unregistered after either outcome, so later response broadcasts reach nothing.
            activity.unregisterReceiver(this);
        }
    }
}
