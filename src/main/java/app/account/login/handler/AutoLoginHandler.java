/*
 * Login step that reuses a stored session when one exists. If the session provider reports a
 * logged-in user, it fetches user info from the account API, saves the returned fields into the
 * session and passes control to the next handler. A failed request, or a reply that is not
 * SUCCESS, falls back to the interactive login step instead. That fallback builds a ReloginHandler
 * on the main thread and hands it this handler's successor, so the chain continues after a manual
 * login just as it does after an automatic one.
 */
package app.account.login.handler;

import android.app.Activity;

import app.account.login.AccountApi;
import app.account.session.UserSessionProvider;
import app.intermodal.event.SdkEvents;
import app.intermodal.util.Logger;
import com.meta.android.mpg.account.callback.LoginStateCallback;
import com.meta.android.mpg.foundation.net.RequestCallback;

import java.util.Map;

public class AutoLoginHandler extends BaseLoginHandler {

    private static final String logTag = "fa";

    public AutoLoginHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void startLogin(final LoginStateCallback callback) {
        Logger.debug(logTag, "callLogin", activity);
        // Only a session already marked as logged in is checked against the server; otherwise the
        // login UI is shown at once, with no request.
        if (UserSessionProvider.getSession().isLoggedIn()) {
            SdkEvents.logLogin("1", "", "");
            AccountApi.getUserInfo(new RequestCallback<Map>() {

                @Override
                public void onSuccess(Map result) {
                    // A null reply and any returnType other than the exact string SUCCESS are both
                    // treated as a failed auto-login.
                    if (result == null || !"SUCCESS".equals(result.get("returnType"))) {
                        Logger.debug(logTag, "autoLogin fail", result);
                        showLoginUi(callback);
                    } else {
                        Logger.debug(logTag, "autoLogin success");
                        // The session is updated before proceed, so later handlers read the
                        // refreshed uid, session id, name and icon.
                        saveUserInfo(result);
                        proceed(callback);
                    }
                }

                @Override
                public void onFailure(String error) {
                    Logger.debug(logTag, "autoLogin fail", error);
                    showLoginUi(callback);
                }
            });
        } else {
            showLoginUi(callback);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void saveUserInfo(Map result) {
        // Each value is cast to String, so a non-string under any of these keys throws
        // ClassCastException; a missing key yields null.
        String uuid = (String) result.get("uuid");
        String sessionId = (String) result.get("sessionId");
        String userName = (String) result.get("userName");
        String userIcon = (String) result.get("userIcon");
        UserSessionProvider.getSession().saveUserSession(uuid, sessionId, userName, userIcon);
    }

    protected void showLoginUi(final LoginStateCallback callback) {
        Logger.debug(logTag, "auto login failed, call login UI");
        // Posted to the main-looper Handler, so the relogin step starts on the main thread
        // whatever thread called this; it inherits nextHandler, so the rest of the chain still
        // runs after it.
        handler.post(new Runnable() {

            @Override
            public void run() {
                ReloginHandler reloginHandler = new ReloginHandler(activity);
                reloginHandler.setNext(nextHandler);
                reloginHandler.startLogin(callback);
            }
        });
    }

}
