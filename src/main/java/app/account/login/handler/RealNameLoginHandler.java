/*
 * Last login step: it decides whether real-name verification is needed and drives it to a success
 * or failure report. checkLoginController succeeds at once if isMetaLoggedIn; otherwise it asks
 * the server for controller config. When real name is required, checkUserState looks for a visitor
 * account: visitors see a login dialog, while others have their real-name status checked, with a
 * prompt and the verification UI when it is missing. Most branches end in onStep, whose result and
 * step number startLogin maps to loginSuccess or to error 17, 20 or 19, and then the account
 * change notifier is re-enabled. The host-login path disables that notifier, waits for an activity
 * resume through a lifecycle listener, logs in and re-runs the visitor check.
 */
package app.account.login.handler;

import android.app.Activity;

import app.account.login.AccountApi;
import app.account.login.AccountChangeNotifier;
import app.account.login.MetaAppLoginReceiver;
import app.account.session.UserSessionProvider;
import app.intermodal.context.SdkContext;
import app.intermodal.event.SdkEvents;
import app.intermodal.util.LocationUtils;
import app.intermodal.util.Logger;
import app.intermodal.util.ToastUtil;
import app.lifecycle.LifecycleMonitor;
import app.lifecycle.LoggingLifecycleCallbacks;
import com.meta.android.mpg.account.bean.ControllerBean;
import com.meta.android.mpg.account.bean.VisitorBean;
import com.meta.android.mpg.account.callback.LoginStateCallback;
import com.meta.android.mpg.account.callback.MetaAppLoginCallback;
import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.internal.ui.dialog.DialogActionListener;
import com.meta.android.mpg.account.internal.ui.dialog.MpgDialogActivity;
import com.meta.android.mpg.account.internal.ui.realname.RealNameModuleProvider;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.internal.channel.HostFacadeProvider;
import com.meta.android.mpg.foundation.net.RequestCallback;

/**
 * 实名认证检查
 *
 */
public class RealNameLoginHandler extends BaseLoginHandler {

    private static final String logTag = "gsgaf";

    /**
     * Stored by startLogin and read by both notify helpers, so calling startLogin again on the
     * same instance replaces it.
     */
    LoginStateCallback loginCallback;
    /**
     * -1 means no host login is pending. waitForMetaLogin sets it to 100, and the resume listener
     * acts only on that value.
     */
    int resumeCode = -1;

    /**
     * Kept so completeLogin can remove the same listener instance that was registered.
     */
    LoggingLifecycleCallbacks resumeListener;

    /**
     * Internal result channel for the real-name steps. A true result means passed; on false, step
     * tells startLogin which error to report: 1 for request failure, 2 for host login needed, any
     * other value for real name needed.
     */
    public interface RealNameStepCallback {

        /**
         * 实名验证步骤回调
         *
         * @param result
         *         验证结果
         * @param step
         *         步骤标识
         */
        void onStep(boolean result, int step);
    }

    public RealNameLoginHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void startLogin(final LoginStateCallback callback) {
        Logger.debug(logTag, "执行RealNameAuthenticationTaskHandler流程....");
        loginCallback = callback;
        checkLoginController(new RealNameStepCallback() {
            @Override
            public void onStep(boolean result, int step) {
                if (result) {
                    notifyLoginSuccess();
                } else {
                    // Example: a failed controller request calls onStep(false, 1) and gives code
                    // 17; host login failure gives step 2 and code 20; a declined or failed
                    // verification gives step 3, which the default case turns into code 19.
                    switch (step) {
                        case 1:
                            notifyLoginFail(17, "login fail request fail");
                            break;
                        case 2:
                            notifyLoginFail(20, "need login metaApp");
                            break;
                        default:
                            notifyLoginFail(19, "need real name");
                            break;
                    }
                }
                Logger.info(logTag + " 开始恢复账号监听");
                // Runs after success and failure alike, undoing the disable done in
                // waitForMetaLogin; on paths that never disabled the notifier, this just sets it
                // enabled again.
                AccountChangeNotifier.getInstance().setEnabled(true);
            }
        });
    }

    private void notifyLoginSuccess() {
        // Both notify helpers do nothing when startLogin was given a null callback.
        if (loginCallback != null) {
            Logger.debug("directToLoginSuccess");
            // The user fields are read from the session provider at this moment, not from any
            // step's reply.
            loginCallback.loginSuccess(
                    UserSessionProvider.getSession().getUid(),
                    UserSessionProvider.getSession().getSid(),
                    UserSessionProvider.getSession().getUserName(),
                    UserSessionProvider.getSession().getUserIcon()
            );
        }
    }

    private void notifyLoginFail(int errorCode, String errorMsg) {
        if (loginCallback != null) {
            Logger.debug("callLoginFail", errorCode, errorMsg);
            loginCallback.loginFail(errorCode, errorMsg);
        }
    }

    /**
     * 游客判断
     *
     * @param callback
     */
    final void checkUserState(final RealNameStepCallback callback) {
        Logger.debug(logTag, "login checkUserState");
        AccountApi.checkVisitor(new RequestCallback<VisitorBean>() {
            @Override
            public void onSuccess(VisitorBean result) {
                // isData true marks a visitor, who must log in first through the dialog. A null or
                // unsuccessful reply is handled the same way as a visitor; only a transport
                // failure reports step 1.
                if (result != null && result.isSuccess()) {
                    if (!result.isData()) {
                        checkRealName(callback);
                    } else {
                        showLoginDialog(callback);
                    }
                } else {
                    showLoginDialog(callback);
                }
            }

            @Override
            public void onFailure(String error) {
                notifyStep(callback, false, 1);
            }
        });
    }

    private void showLoginDialog(final RealNameStepCallback callback) {
        SdkEvents.logVisitorLoginDialogShow("login");
        MpgDialogActivity.showLoginDialog(activity, new DialogActionListener() {

            @Override
            public void onAction(int type, int action, int data) {

                // This listener may receive actions for other dialog types; only type 11 is
                // handled here.
                if (type != 11) {
                    return;
                }

                // Action 1 reports step 2 only inside the host channel; outside it the action is
                // ignored and no step result is reported.
                if (action == 1) {
                    if (HostFacadeProvider.getFacade().isInsideChannel()) {
                        quitByFloat();
                        notifyStep(callback, false, 2);
                    }
                } else if (action == 2) {
                    // Action 2 starts the wait for host login, which returns early outside the
                    // channel.
                    waitForMetaLogin(callback);
                }

            }
        });
    }

    /**
     * 回到页面后执行 Meta 登录
     *
     * @param callback
     */
    private void waitForMetaLogin(RealNameStepCallback callback) {
        if (!HostFacadeProvider.getFacade().isInsideChannel()) {
            return;
        }
        // If the host is not logged in, only a toast is shown and no step result is reported from
        // here.
        if (!HostFacadeProvider.getFacade().isMetaLoggedIn()) {
            ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_need_login_meta"));
        } else {
            Logger.info(logTag + " 开始取消账号监听");
            // Account change notifications stay off while the user logs in through the host;
            // startLogin's step handler turns them back on once a result arrives.
            AccountChangeNotifier.getInstance().setEnabled(false);

            resumeCode = 100;
            // The login continues on the next activity resume reported by LifecycleMonitor,
            // handled by RealNameResumeListener.
            registerResumeListener(callback);
        }
    }

    final void notifyStep(RealNameStepCallback callback, boolean result, int step) {
        if (callback != null) {
            callback.onStep(result, step);
        }
    }

    private void registerResumeListener(RealNameStepCallback callback) {
        resumeListener = new RealNameResumeListener(this, callback);
        LifecycleMonitor.getInstance().addCallback(resumeListener);
    }

    /**
     * Turns the next qualifying resume into a host login followed by a fresh visitor check; it
     * reads resumeCode and loginCallback of the enclosing handler directly.
     */
    class RealNameResumeListener extends LoggingLifecycleCallbacks {

        final RealNameLoginHandler loginHandler;
        final RealNameStepCallback stepCallback;

        RealNameResumeListener(RealNameLoginHandler loginHandler, RealNameStepCallback callback) {
            super();
            this.loginHandler = loginHandler;
            this.stepCallback = callback;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            Logger.error("RealNameTask", "onActivityResumed回到了activity页面了" + resumeCode + "-----" + loginCallback);
            // Resumes while resumeCode is not 100 do nothing, so unrelated activity resumes before
            // the host login have no effect.
            if (resumeCode == 100) {
                completeLogin();
            }
        }

        private void completeLogin() {
            // Reset before the login call, so a further resume during the login does not start a
            // second one.
            resumeCode = -1;
            MetaAppLoginReceiver.startLogin(activity, new RealNameLoginCallback(this));

            // resumeListener here is the enclosing handler's field, the instance added in
            // registerResumeListener, so the listener removes itself after one use.
            LifecycleMonitor.getInstance().removeCallback(resumeListener);
        }

        class RealNameLoginCallback implements MetaAppLoginCallback {

            final RealNameResumeListener resumeListener;

            RealNameLoginCallback(RealNameResumeListener resumeListener) {
                this.resumeListener = resumeListener;
            }

            @Override
            public void onSuccess(boolean changed, String uuid, String sessionId, String userName, String userIcon) {
                Logger.error("RealNameTask", "登录成功");

                // A successful host login does not end the flow; the visitor and real-name checks
                // run again with the original step callback.
                resumeListener.loginHandler.checkUserState(resumeListener.stepCallback);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                //登录失败
                Logger.error("RealNameTask", "登录失败", errMsg);
                // Host login failure maps to step 2, which is reported as error 20.
                resumeListener.loginHandler.notifyStep(resumeListener.stepCallback, false, 2);

            }
        }

    }

    /**
     * Shows a toast only when isHostAppInstalled is false; otherwise it does nothing.
     */
    private void quitByFloat() {
        if (!HostFacadeProvider.getFacade().isHostAppInstalled()) {
            ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_quit_by_float_view"));
        }
    }

    /**
     * 显示实名认证对话框
     */
    private void showRealNameTip(final RealNameStepCallback callback) {
        SdkEvents.logNoRealNameDialogShow();
        MpgDialogActivity.showRealNameDialog(activity, new DialogActionListener() {

            @Override
            public void onAction(int type, int action, int data) {
                // Only type 4 actions, from the real-name dialog, are handled.
                if (type != 4) {
                    return;
                }

                Logger.debug(logTag, "realname tip click result");
                // As in the login dialog, cancel reports a result only inside the host channel,
                // while the cancel event is logged in both cases.
                if (action == 1) {
                    if (HostFacadeProvider.getFacade().isInsideChannel()) {
                        quitByFloat();
                        notifyStep(callback, false, 3);
                    }
                    SdkEvents.logNoRealNameDialogResult("cancel");
                } else if (action == 2) {
                    openRealNameUi(callback);
                    SdkEvents.logNoRealNameDialogResult("confirm");
                }
            }
        });
    }

    /**
     * 打开实名认证
     */
    private void openRealNameUi(final RealNameStepCallback callback) {
        Logger.debug(logTag, "打开实名认证界面");
        RealNameModuleProvider.getModule().showRealNameAuth(activity, false,
                new RealNameAuthenticationCallback() {

                    @Override
                    public void realNameAuthenticationResult(RealNameResult result) {
                        Logger.debug(logTag, "实名认证完成");
                        // Return codes 200 and 500 both count as completed verification and report
                        // success; any other code reports step 3, which startLogin maps to error
                        // 19.
                        if (result.getReturnCode() == 200 || result.getReturnCode() == 500) {
                            notifyStep(callback, true, 0);
                        } else {
                            notifyStep(callback, false, 3);
                        }
                    }
                });
    }

    /**
     * 验证实名认证
     *
     * @param callback
     */
    private void checkRealName(final RealNameStepCallback callback) {
        Logger.debug(logTag, "login checkRealName");
        RealNameModuleProvider.getModule().checkRealName(false, new RealNameAuthenticationCallback() {

            @Override
            public void realNameAuthenticationResult(RealNameResult result) {
                Logger.debug(logTag, "login is RealName");
                // The module decides from the result whether the user is verified; if not, the
                // prompt dialog is shown instead of failing at once.
                if (RealNameModuleProvider.getModule().isRealNameVerified(result)) {
                    notifyStep(callback, true, 0);
                } else {
                    Logger.debug(logTag, "login not RealName");
                    showRealNameTip(callback);
                }
            }
        });
    }

    /**
     * 登录控制检查
     *
     * @param callback
     */
    private void checkLoginController(final RealNameStepCallback callback) {
        Logger.debug(logTag, "loginController");
        // A user already logged in on the host skips both the controller request and the real-name
        // checks.
        if (HostFacadeProvider.getFacade().isMetaLoggedIn()) {
            notifyStep(callback, true, 0);
            return;
        }

        // The request carries the device location from LocationUtils; the controller reply decides
        // whether real name is needed at all.
        AccountApi.getControllerConfig(LocationUtils.getLocation(SdkContext.getInstance().getContext()), new RequestCallback<ControllerBean>() {
            @Override
            public void onSuccess(ControllerBean result) {
                // A null reply, or one not needing real name, reports success straight to
                // loginCallback, bypassing onStep and its notifier re-enable.
                if (result == null || !result.isNeedRealName()) {
                    notifyLoginSuccess();
                } else {
                    checkUserState(callback);
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.debug(logTag, "loginController onFail");
                // A failed controller request is step 1, which is reported as error 17.
                notifyStep(callback, false, 1);
            }
        });
    }
}
