/*
 * Implements AccountManager for the host app by guarding and wrapping the login chain. login
 * rejects calls made before SDK initialization or without an activity, stores the caller's
 * ActivityHandler, then runs LoginManager and relays its outcome to the caller's callback followed
 * by SDK events. On success it also shows the welcome LoadingView and, only outside the channel,
 * hands the activity to the stored handler. Account change listeners are registered with
 * AccountChangeNotifier only inside the channel.
 */
package app.account.login;

import android.app.Activity;

import app.account.api.AccountManager;
import app.account.api.ActivityHandler;
import app.intermodal.event.SdkEvents;
import app.intermodal.util.Logger;

import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.callback.LoginStateCallback;
import com.meta.android.mpg.foundation.internal.channel.HostFacadeProvider;
import com.meta.android.mpg.initialize.InitManager;

/**
 * description：这里实现提供给主程序的接口
 */
final class AccountProviderImpl implements AccountManager {

    /**
     * Log tag used for the registration warning.
     */
    private static final String tag = "gafsgg";

    public static AccountProviderImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Replaced on every login call that passes both checks; may be null, in which case
     * notifyController does nothing.
     */
    private ActivityHandler controller;

    private void notifyController(Activity activity) {
        if (HostFacadeProvider.getFacade().isInsideChannel()) {
            return;
        }
        if (controller != null) {
            controller.handle(activity);
        }
    }

    /**
     * The holder class defers creation until getInstance is first called, and class initialization
     * makes that creation thread-safe.
     */
    private static class InstanceHolder {
        public static final AccountProviderImpl instance = new AccountProviderImpl();
    }

    @Override
    public void addAccountChangedListener(AccountChangedListener listener) {
        if (HostFacadeProvider.getFacade().isInsideChannel()) {
            AccountChangeNotifier.getInstance().addListener(listener);
        } else {
            Logger.info(tag, "registerAccountChanged error not run in 233 client");
        }
    }

    @Override
    public void removeAccountChangedListener(AccountChangedListener listener) {
        // Removal is not channel-guarded; removing a listener that was never added leaves the set
        // unchanged.
        AccountChangeNotifier.getInstance().removeListener(listener);
    }

    @Override
    public void login(final Activity activity, final LoginStateCallback callback,
                      ActivityHandler controller) {
        // Code 6 is returned before initialization and code 5 for a null activity; both return
        // before the stored controller is replaced.
        if (!InitManager.getInstance().isInitialized()) {
            if (null != callback) {
                callback.loginFail(6, "initialization fail");
            }
            return;
        }
        if (activity == null) {
            if (callback != null) {
                callback.loginFail(5, "activity is null");
            }
            return;
        }
        this.controller = controller;
        LoginManager.getInstance().login(activity, new LoginStateCallback() {
            @Override
            public void loginFail(int code, String msg) {
                if (callback != null) {
                    callback.loginFail(code, msg);
                }
                // The fail event is sent even when callback is null.
                SdkEvents.sendLoginFail("2", code, msg);
            }

            @Override
            public void loginSuccess(String uid, String sid, String userName, String userIcon) {
                if (callback != null) {
                    callback.loginSuccess(uid, sid, userName, userIcon);
                }
                SdkEvents.sendLoginSuccess();
                // The welcome overlay is shown after the caller's callback has returned.
                LoadingView.getInstance().show(activity);
                notifyController(activity);
                SdkEvents.sendLoginComplete("2");
            }
        });
    }
}
