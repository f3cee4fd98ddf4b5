/*
 * Login step that checks for an app upgrade before the rest of the chain runs. Inside the host
 * channel the check is skipped and the chain proceeds at once. Otherwise the upgrade checker
 * reports back through UpgradeCallback, and only a result with no upgrade lets the chain continue,
 * after a half-second delay on the main-thread Handler.
 */
package app.account.login.handler;

import android.app.Activity;

import app.account.upgrade.UpgradeCheckerProvider;
import app.intermodal.util.Logger;
import com.meta.android.mpg.account.callback.LoginStateCallback;
import com.meta.android.mpg.foundation.internal.channel.HostFacadeProvider;

/**
 *
 * 检查更新逻辑
 */
public class UpgradeLoginHandler extends BaseLoginHandler {

    static final String logTag = "sg4s4";

    public UpgradeLoginHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void startLogin(final LoginStateCallback callback) {
        if (HostFacadeProvider.getFacade().isInsideChannel()) {
            proceed(callback);
        } else {
            UpgradeCheckerProvider.getUpgradeChecker().checkUpgrade(activity, new UpgradeCallback(this, callback));
        }
    }

    class UpgradeCallback implements app.account.upgrade.UpgradeCallback {

        final LoginStateCallback callback;
        final UpgradeLoginHandler loginHandler;

        UpgradeCallback(UpgradeLoginHandler loginHandler, LoginStateCallback callback) {
            super();
            this.loginHandler = loginHandler;
            this.callback = callback;
        }

        @Override
        public void onResult(boolean hasUpgrade, String upgradeUrl) {
            Logger.debug(logTag, " afterUpgrade", hasUpgrade);
            // 延迟 0.5 秒后继续下一步
            if (!hasUpgrade) {
                // The 500 ms delay runs through ProceedRunnable. When an upgrade exists, nothing
                // proceeds, so the login chain stops here, and upgradeUrl is not used.
                loginHandler.handler.postDelayed(new ProceedRunnable(this), 500);
            }
        }

        /**
         * Holds the upgrade callback so the delayed task can call proceed on the handler with the
         * original LoginStateCallback.
         */
        class ProceedRunnable implements Runnable {

            final UpgradeCallback upgradeCallback;

            ProceedRunnable(UpgradeCallback upgradeCallback) {
                this.upgradeCallback = upgradeCallback;
            }

            @Override
            public void run() {
                upgradeCallback.loginHandler.proceed(upgradeCallback.callback);
            }

        }

    }

}
