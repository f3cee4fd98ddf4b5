/*
 * Checks the UserSession from UserSessionProvider against the SDK's "mpg_sdk_prefs" preferences.
 * Saved fields must be readable from the session and stored under the meta_ keys. An empty sid
 * counts as logged out. restoreFromJson takes only JSON that has all four keys with a non-empty
 * uid and sid, and a refused input leaves the earlier session as it was. Each test starts the SDK
 * first.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.account.api.UserSession;
import app.account.session.UserSessionProvider;

import com.meta.android.mpg.account.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends SdkTestSupport {

    private final UserSession session = UserSessionProvider.getSession();

    @Before
    public void start() {
        startSdk();
    }

    /**
     * Opens the same preferences file the session writes, so the assertions check what was stored
     * and not only what the session holds in memory.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mpg_sdk_prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void savedUserAndPhoneAreKeptAndStored() {
        session.saveUserSession("u1", "s1", "Name1", "icon1");
        UserInfo user = session.getUserInfo();
        assertEquals("u1 s1 Name1 icon1", user.uid + " " + user.sid + " " + user.userName + " " + user.userIcon);
        assertTrue(session.isLoggedIn());
        assertEquals("s1", prefs().getString("meta_sid", null));
        assertEquals("icon1", prefs().getString("meta_user_icon", null));

        session.setPhone("13800000001");
        assertEquals("13800000001", session.getPhone());
        assertEquals("13800000001", prefs().getString("meta_user_phone", null));

        // The uid stays "u1" and only the sid becomes empty, which shows that isLoggedIn depends
        // on a non-empty sid.
        session.saveUserSession("u1", "", "Name1", "icon1");
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void restoreFromJsonNeedsAllFourKeysAndAUidAndSid() {
        // An empty userIcon is accepted; only the uid and sid must be non-empty.
        assertTrue(session.restoreFromJson("{\"uid\":\"u2\",\"sid\":\"s2\",\"userName\":\"N2\",\"userIcon\":\"\"}"));
        assertEquals("u2 s2 N2", session.getUid() + " " + session.getSid() + " " + session.getUserName());
        assertEquals("u2", prefs().getString("meta_uid", null));

        String[] refused = {null, "", "not json",
            "{\"uid\":\"u3\",\"sid\":\"s3\",\"userName\":\"N3\"}",
            "{\"uid\":\"\",\"sid\":\"s3\",\"userName\":\"N3\",\"userIcon\":\"\"}",
            "{\"uid\":\"u3\",\"sid\":\"\",\"userName\":\"N3\",\"userIcon\":\"\"}"};
        // Each refused input is listed in turn: null, empty, not JSON, no userIcon key, empty uid
        // and empty sid. The uid must stay "u2" after every one.
        for (String json : refused) {
            assertFalse(json, session.restoreFromJson(json));
            assertEquals("u2", session.getUid());
        }
        assertTrue(session.isLoggedIn());
    }
}
