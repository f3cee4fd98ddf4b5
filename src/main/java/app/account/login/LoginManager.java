/*
 * Builds a fresh chain of login handlers for each login call and starts it. The order is an
 * upgrade check, then the handler LoginHandlerFactory picks for the activity, then a maintenance
 * check, then real-name handling. The callback is given only to the first handler.
 */
package app.account.login;

import android.app.Activity;

import app.account.login.handler.BaseLoginHandler;
import app.account.login.handler.LoginHandlerFactory;
import app.account.login.handler.MaintainCheckHandler;
import app.account.login.handler.RealNameLoginHandler;
import app.account.login.handler.UpgradeLoginHandler;

import com.meta.android.mpg.account.callback.LoginStateCallback;

/**
 * description：登陆总管理类
 */
public class LoginManager {

    public static LoginManager getInstance() {
        return InstanceHolder.instance;
    }

    public void login(Activity activity, LoginStateCallback callback) {
        UpgradeLoginHandler upgradeHandler = new UpgradeLoginHandler(activity);
        BaseLoginHandler loginHandler = LoginHandlerFactory.create(activity);
        BaseLoginHandler maintainHandler = new MaintainCheckHandler(activity);
        RealNameLoginHandler realNameHandler = new RealNameLoginHandler(activity);
        // All links are set before startLogin; reordering these calls changes which handler
        // follows which.
        upgradeHandler.setNext(loginHandler);
        loginHandler.setNext(maintainHandler);
        maintainHandler.setNext(realNameHandler);
        upgradeHandler.startLogin(callback);
    }

    private static final class InstanceHolder {

        private static final LoginManager instance = new LoginManager();
    }
}
