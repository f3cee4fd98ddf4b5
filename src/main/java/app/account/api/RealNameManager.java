/*
 * Contract for real-name verification: judging a verification result, showing the verification
 * screen, running a check with or without UI, and submitting a name and card number, each
 * reporting through an authentication callback.
 */
package app.account.api;

import android.content.Context;

import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.model.RealNameResult;

public interface RealNameManager {


    /**
     * 校验实名结果
     */
    boolean isRealNameVerified(RealNameResult result);

    /**
     * 显示实名界面
     */
    void showRealNameAuth(Context activity, boolean cancelable, final RealNameAuthenticationCallback authenticationListener);


    void checkRealName(boolean uiEnable, RealNameAuthenticationCallback authenticationListener);

    void submitRealName(String realName, String cardNumber, RealNameAuthenticationCallback authenticationListener);

}
