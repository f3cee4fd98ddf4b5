/*
 * Picks the first login step for the environment: the host-driven auto-login handler inside the
 * host channel, otherwise the stored-session auto-login handler.
 */
package app.account.login.handler;

import android.app.Activity;

import com.meta.android.mpg.foundation.internal.channel.HostFacadeProvider;

/**
 * 根据运行环境创建登录处理器
 *
 */
public class LoginHandlerFactory {

    public static BaseLoginHandler create(Activity activity) {
        if (HostFacadeProvider.getFacade().isInsideChannel()) {
            return new MetaAutoLoginHandler(activity);
        } else {
            return new AutoLoginHandler(activity);
        }
    }

}
