/*
 * Login step that runs the interactive login through LoginEntry with the caller's callback, then
 * passes the same callback to the next handler once LoginEntry reports it has finished.
 */
package app.account.login.handler;

import android.app.Activity;

import app.account.login.LoginCallback;
import app.account.login.LoginEntry;
import app.intermodal.util.Logger;
import com.meta.android.mpg.account.callback.LoginStateCallback;

/**
 * 执行登录
 *
 */
public class ReloginHandler extends BaseLoginHandler {

    public ReloginHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void startLogin(final LoginStateCallback callback) {
        Logger.debug("LoginTaskHandler call relogin", activity);
        LoginEntry.getInstance().login(activity, callback, new LoginCallback() {

            @Override
            public void onFinish() {
                proceed(callback);
            }

        });
    }

}
