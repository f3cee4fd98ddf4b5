/*
 * Auto-login step used inside the host channel. Instead of checking a stored session, it starts
 * login through MetaAppLoginReceiver. On success it passes control to the next handler. On failure
 * it forwards the receiver's error code and message to the callback.
 */
package app.account.login.handler;

import android.app.Activity;

import app.account.login.MetaAppLoginReceiver;
import app.intermodal.event.SdkEvents;
import app.intermodal.util.Logger;
import com.meta.android.mpg.account.callback.LoginStateCallback;
import com.meta.android.mpg.account.callback.MetaAppLoginCallback;

public class MetaAutoLoginHandler extends AutoLoginHandler {

    private static final String logTag = "gafsgg";

    public MetaAutoLoginHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void startLogin(final LoginStateCallback callback) {
        Logger.debug(logTag, "callLogin", activity);
        SdkEvents.logLogin("2", "", "");
        MetaAppLoginReceiver.startLogin(activity, new MetaAppLoginCallback() {

            @Override
            public void onSuccess(boolean changed, String uuid, String sessionId, String userName, String userIcon) {
                Logger.debug(logTag, "auto login success - loginsuccess");
                // The uuid, session id, name and icon arguments are not used or saved here; only
                // the chain is advanced.
                proceed(callback);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Logger.debug(logTag, "auto login fail - loginFail");
                if (callback != null) {
                    callback.loginFail(errCode, errMsg);
                }
            }
        });
    }

}
