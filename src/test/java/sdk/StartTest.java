/*
 * Checks that login answers failure code 6 before InitManager.init has run. After the start, the
 * app key must be in SdkContext and login must answer something other than 6.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.account.AccountFacade;
import app.intermodal.context.SdkContext;

import com.meta.android.mpg.account.callback.LoginStateCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends SdkTestSupport {

    @Test
    public void loginAnswersInitializationFailUntilTheSdkStarts() {
        Activity activity = resumedActivity();
        final AtomicInteger code = new AtomicInteger();
        LoginStateCallback callback = new LoginStateCallback() {
            @Override
            public void loginSuccess(String uid, String sid, String userName, String userIcon) {
                code.set(0);
            }

            @Override
            public void loginFail(int c, String msg) {
                code.set(c);
            }
        };
        // The code is read straight after this call, so the test relies on the callback running
        // synchronously before login returns.
        AccountFacade.getAccountManager().login(activity, callback, null);
        assertEquals(6, code.get());

        startSdk();
        assertEquals(APP_KEY, SdkContext.getInstance().getAppKey());
        // Reset to -1 so that a 6 left over from the first call cannot be mistaken for the answer
        // to the second.
        code.set(-1);
        AccountFacade.getAccountManager().login(activity, callback, null);
        assertTrue(code.get() != 6);
    }
}
