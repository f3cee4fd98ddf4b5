/*
 * Implements the account API's real-name calls and hands the work to RealNameManager.
 * showRealNameAuth, checkRealName and submitRealName first require the SDK to be initialised (else
 * code 7) and a logged-in session (else code 11), reporting through the callback when one is
 * given. showRealNameAuth can first run AccountApi.checkVisitor and opens the verification screen
 * only when that reply allows it; otherwise it shows a login dialog. The instance is created on
 * the first getInstance call through a holder class.
 */
package com.meta.android.mpg.account.internal.ui.realname;

import android.content.Context;

import app.account.session.UserSessionProvider;
import app.intermodal.event.SdkEvents;
import app.intermodal.util.ToastUtil;
import app.account.login.AccountApi;

import com.meta.android.mpg.account.bean.VisitorBean;
import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.internal.ui.dialog.DialogActionListener;
import com.meta.android.mpg.account.internal.ui.dialog.MpgDialogActivity;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.internal.channel.HostFacadeProvider;
import com.meta.android.mpg.foundation.internal.channel.HostModuleProvider;
import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.initialize.InitManager;

class RealNameDelegate implements app.account.api.RealNameManager {

    public static RealNameDelegate getInstance() {
        return RealNameDelegateHolder.INSTANCE;
    }

    /**
     * Logs the dialog with source real_name, then shows it; the listener handles only type 11 and
     * may show a toast for actions 1 and 2 when running inside the channel.
     */
    private void showLoginDialog(final Context context, final RealNameAuthenticationCallback callback) {
        SdkEvents.logVisitorLoginDialogShow("real_name");
        MpgDialogActivity.showLoginDialog(context, new DialogActionListener() {
            @Override
            public void onAction(final int type, final int action, final int reason) {
                switch (type) {
                    case 11:
                        if (action == 1) {
                            // Action 1 inside the channel warns only when the host module is not
                            // available; outside the channel nothing happens.
                            if (HostFacadeProvider.getFacade().isInsideChannel()) {
                                if (!HostModuleProvider.getModule().isAvailable()) {
                                    ToastUtil.show(context, ResourceHelper.getString(context, "mpg_quit_by_float_view"));
                                }
                            }
                        } else if (action == 2) {
                            // Action 2 inside the channel asks the user to log in when the facade
                            // reports no login there.
                            if (HostFacadeProvider.getFacade().isInsideChannel()) {
                                if (!HostFacadeProvider.getFacade().isMetaLoggedIn()) {
                                    ToastUtil.show(context, ResourceHelper.getString(context, "mpg_need_login_meta"));
                                }
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    public boolean isRealNameVerified(RealNameResult realNameResult) {
        // Passes the result to RealNameManager's pass test; no init or login check applies here.
        return RealNameManager.getInstance().isAuthPassed(realNameResult);
    }

    @Override
    public void showRealNameAuth(Context context, boolean checkVisitor, RealNameAuthenticationCallback callback) {
        // Init is checked before login, so an uninitialised SDK reports code 7 even when logged
        // out.
        if (!InitManager.getInstance().isInitialized()) {
            if (callback != null) {
                callback.realNameAuthenticationResult(new RealNameResult(7, "initialization fail"));
            }
            return;
        }

        if (!UserSessionProvider.getSession().isLoggedIn()) {
            if (callback != null) {
                callback.realNameAuthenticationResult(new RealNameResult(11, "No login, please call 'login' method at first."));
            }
            return;
        }

        // Without checkVisitor the screen opens at once, skipping the extra request.
        if (!checkVisitor) {
            RealNameManager.getInstance().startRealNameAuth(context, callback);
            return;
        }

        AccountApi.checkVisitor(new RequestCallback<VisitorBean>() {
            @Override
            public void onSuccess(final VisitorBean result) {
                // Only a successful reply whose data flag is false opens verification; a null or
                // unsuccessful reply, or a true flag, leads to the login dialog.
                if (result != null && result.isSuccess() && !result.isData()) {
                    RealNameManager.getInstance().startRealNameAuth(context, callback);
                } else {
                    showLoginDialog(context, callback);
                }
            }

            @Override
            public void onFailure(final String error) {
                // A failed request reports code 6, the same code used for an empty verification
                // reply.
                if (callback != null) {
                    callback.realNameAuthenticationResult(new RealNameResult(6, "result is null or blank"));
                }
            }
        });
    }

    @Override
    public void checkRealName(final boolean useCache, final RealNameAuthenticationCallback callback) {
        if (!InitManager.getInstance().isInitialized()) {
            if (callback != null) {
                callback.realNameAuthenticationResult(new RealNameResult(7, "initialization fail"));
            }
            return;
        }

        if (!UserSessionProvider.getSession().isLoggedIn()) {
            if (callback != null) {
                callback.realNameAuthenticationResult(new RealNameResult(11, "No login, please call 'login' method at first."));
            }
            return;
        }

        // Logged only after both gates pass, so rejected calls leave no event.
        SdkEvents.logRealNameCheck();
        // useCache is passed through; RealNameManager decides whether a stored result is used.
        RealNameManager.getInstance().queryRealNameInfo(useCache, callback);
    }

    @Override
    public void submitRealName(final String name, final String number, final RealNameAuthenticationCallback callback) {
        if (!InitManager.getInstance().isInitialized()) {
            if (callback != null) {
                callback.realNameAuthenticationResult(new RealNameResult(7, "initialization fail"));
            }
            return;
        }

        if (!UserSessionProvider.getSession().isLoggedIn()) {
            if (callback != null) {
                callback.realNameAuthenticationResult(new RealNameResult(11, "No login, please call 'login' method at first."));
            }
            return;
        }

        SdkEvents.logRealNameAuthWithoutUi();
        // Verifies with no screen or confirm dialog, unlike the RealNameActivity path.
        RealNameManager.getInstance().verifyRealName(name, number, callback);
    }

    private static class RealNameDelegateHolder {
        private static final RealNameDelegate INSTANCE = new RealNameDelegate();
    }
}
