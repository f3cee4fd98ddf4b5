package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.account.AccountFacade;
import app.account.session.UserSessionProvider;

import com.meta.android.mpg.account.callback.LoginStateCallback;
import com.meta.android.mpg.foundation.internal.ResourceHelper;

import org.junit.Before;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Start, login calls and window look-ups shared by the login and maintenance tests. */
abstract class LoginTestSupport extends SdkTestSupport {

    protected Activity activity;

    /** Records the outcome of one login. */
    static final class Result implements LoginStateCallback {
        volatile String[] user;
        volatile int code;

        @Override
        public void loginSuccess(String uid, String sid, String userName, String userIcon) {
            user = new String[] {uid, sid, userName, userIcon};
        }

        @Override
        public void loginFail(int c, String msg) {
            code = c;
        }

        boolean done() {
            return user != null || code != 0;
        }
    }

    @Before
    public void startAndResume() {
        startSdk();
        activity = resumedActivity();
    }

    protected Result login() {
        Result r = new Result();
        AccountFacade.getAccountManager().login(activity, r, null);
        return r;
    }

    /** Stores a session as a game restores it. */
    protected static void restore(String uid, String sid) {
        UserSessionProvider.getSession().restoreFromJson("{\"uid\":\"" + uid + "\",\"sid\":\"" + sid
                + "\",\"userName\":\"old\",\"userIcon\":\"old\"}");
    }

    /** Like waitUntil, but lets the clock run (50 ms a turn) for the SDK's delayed steps. */
    protected static void run(BooleanSupplier condition) {
        waitUntil(() -> {
            advance(50);
            return condition.getAsBoolean();
        });
    }

    protected static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The view with that id in the newest window shown over the activity, or null. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T shown(String id) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i).findViewById(ResourceHelper.getId(activity, id));
            if (v != null) {
                return (T) v;
            }
        }
        return null;
    }

    /** Checks the welcome-back view of a login, then lets it close (after 2 s). */
    protected void assertWelcomeBack(String userName) {
        TextView text = shown("contentTv");
        assertEquals(
                ResourceHelper.getFormattedString(activity, "mpg_welcome_back", userName), text.getText().toString());
        advance(2100);
        assertNull(shown("contentTv"));
    }
}
