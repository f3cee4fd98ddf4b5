/*
 * Calls the three real-name entry points without starting the SDK and expects each to answer
 * synchronously with return code 7, since the size is checked with no wait.
 */
package sdk;

import static org.junit.Assert.assertEquals;

import app.account.AccountFacade;
import app.account.api.RealNameManager;

import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.model.RealNameResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealNameBeforeStartTest extends SdkTestSupport {

    @Test
    public void realNameAnswersInitializationFailUntilTheSdkStarts() {
        List<RealNameResult> results = new ArrayList<>();
        // Collects every answer, so the three calls can be counted right after they return.
        RealNameAuthenticationCallback callback = results::add;
        RealNameManager manager = AccountFacade.getRealNameManager();
        manager.checkRealName(false, callback);
        manager.submitRealName("张三", "11010119900307123X", callback);
        manager.showRealNameAuth(resumedActivity(), false, callback);
        assertEquals(3, results.size());
        for (RealNameResult r : results) {
            assertEquals(7, r.getReturnCode());
        }
    }
}
