/*
 * Login step that asks the account API for maintenance status and branches on the reply. A
 * successful reply without data means no maintenance, so the chain proceeds. A reply with data
 * shows the maintenance screen and stops. Return code 3009 shows the locked-account view, which
 * reports failure only after the user confirms. Any other reply, or a failed request, reports a
 * numbered login error to the callback. The nested callbacks keep references to the handler and to
 * the LoginStateCallback so they can reach both after the request returns.
 */
package app.account.login.handler;

import android.app.Activity;

import app.account.login.AccountApi;
import app.account.login.UserLockedView;
import app.intermodal.event.SdkEvents;
import app.intermodal.util.Logger;
import com.meta.android.mpg.account.bean.MaintainBean;
import com.meta.android.mpg.account.callback.LoginStateCallback;
import com.meta.android.mpg.account.internal.ui.maintenance.MaintenanceProvider;
import com.meta.android.mpg.foundation.net.RequestCallback;

/**
 * 检查停服维护逻辑
 *
 */
public class MaintainCheckHandler extends BaseLoginHandler {

    static final String logTag = "GasssgGs";

    public MaintainCheckHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void startLogin(final LoginStateCallback callback) {
        SdkEvents.logUserAuthorize();
        AccountApi.getMaintainInfo(new MaintainCheckCallback(this, callback));
    }

    /**
     * Carries the handler and the caller's callback into the asynchronous reply; proceed is
     * reached through the enclosing instance.
     */
    class MaintainCheckCallback implements RequestCallback<MaintainBean> {

        final LoginStateCallback callback;
        final MaintainCheckHandler loginHandler;

        MaintainCheckCallback(MaintainCheckHandler loginHandler, LoginStateCallback callback) {
            super();
            this.loginHandler = loginHandler;
            this.callback = callback;
        }

        @Override
        public void onSuccess(MaintainBean result) {

            // The outer test separates the maintenance case, a successful reply carrying data,
            // from everything else. The inner branches split the rest into three cases: succeeded
            // with no data, code 3009, or anything else.
            if (result == null || !result.isSuccess() || result.getData() == null) {
                if (result != null && result.isSuccess() && result.getData() == null) {
                    SdkEvents.logUserAuthorizeResult("验证成功");
                    Logger.debug(logTag, "当前状态:不需要维护，执行下一步实名验证");
                    proceed(callback);
                    // The delegate is dismissed after proceed, so any maintenance screen it is
                    // showing closes once the server reports no maintenance.
                    MaintenanceProvider.getDelegate().dismiss();
                } else if (result != null && result.getReturnCode() == 3009) {
                    Logger.debug(logTag, "当前状态: 账号黑名单");
                    SdkEvents.logUserAuthorizeResult("账号锁定");
                    // No failure is reported here; the chain waits until the user confirms the
                    // locked view, which then reports error 14.
                    UserLockedView.getInstance().show(loginHandler.activity, result.getReturnMsg(), new BlacklistCallback(this));
                } else {
                    SdkEvents.logUserAuthorizeResult("login fail login auth error");
                    Logger.debug(logTag, "当前状态: 登录失败,其他错误");
                    notifyLoginFail(callback, 18, "login fail login auth error");
                }
            } else {
                Logger.debug(logTag, "当前状态:停服维护提示");
                // Neither proceed nor the callback is called on this path, so the login stays
                // pending while the maintenance screen is shown.
                MaintenanceProvider.getDelegate().showMaintenance(loginHandler.activity, result.getData());
                SdkEvents.logUserAuthorizeResult("停服维护");
            }
        }

        @Override
        public void onFailure(String error) {
            Logger.debug("checkState fail", error);
            // A transport failure is code 17, distinct from 18 for a reply that arrived but was
            // rejected.
            notifyLoginFail(callback, 17,
                    "login fail request fail");
        }


        class BlacklistCallback implements UserLockedView.UserLockedListener {
            final MaintainCheckCallback checkCallback;

            BlacklistCallback(MaintainCheckCallback checkCallback) {
                this.checkCallback = checkCallback;
            }

            @Override
            public void onConfirm() {
                checkCallback.loginHandler.notifyLoginFail(checkCallback.callback, 14,
                        "login fail blacklist");
            }
        }

    }

    /**
     * Shared by the nested callbacks; with a null callback, failures are dropped without notice.
     */
    final void notifyLoginFail(LoginStateCallback callback, int errorCode, String errorMsg) {
        if (callback != null) {
            callback.loginFail(errorCode, errorMsg);
        }
    }

}
