/*
 * Lazily created singleton that forwards login requests, with the caller's state callback and
 * end-of-flow callback, to LoginPanel.
 */
package app.account.login;

import android.app.Activity;

import com.meta.android.mpg.account.callback.LoginStateCallback;

/**
 * description：登录入口
 */
public class LoginEntry {

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly constructed instance.
     */
    private static volatile LoginEntry instance;

    public static LoginEntry getInstance() {
        if (null == instance) {
            synchronized (LoginEntry.class) {
                if (null == instance) {
                    instance = new LoginEntry();
                }
            }
        }
        return instance;
    }

    public void login(Activity activity, LoginStateCallback callback,
                      LoginCallback eventCallback) {
        LoginPanel.getInstance().login(activity, callback, eventCallback);
    }
}
