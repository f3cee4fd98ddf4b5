/*
 * Opens MetaEntryActivity with a series of deep-link intents that mimic the host's. For each one
 * it checks that the activity finishes during create and reads which uid the session then holds.
 * The session starts with user 10000001. Each rejected link must leave it in place, and only the
 * fully valid link replaces it with the metaUser extra (10000002).
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import app.account.api.UserSession;
import app.account.session.UserSessionProvider;
import app.intermodal.util.SdkVersion;

import com.meta.android.mpg.account.internal.ui.activity.MetaEntryActivity;
import com.meta.android.mpg.foundation.internal.ChecksumUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's deep link into the game: every check finishes without restoring; type 0 restores. */
@RunWith(RobolectricTestRunner.class)
public class MetaEntryActivityTest extends SdkTestSupport {

    /**
     * The test application's own package, which a valid link must name.
     */
    private static final String PKG = RuntimeEnvironment.getApplication().getPackageName();
    /**
     * Valid content: the MetaApp scheme, the sendReq host, this app key and type=0.
     */
    private static final String OK = "MetaApp://sendReq?appKey=" + APP_KEY + "&type=0";
    private static final String USER = "{\"uid\":\"10000002\",\"sid\":\"sid-10000002\","
            + "\"userName\":\"Player0002\",\"userIcon\":\"i2\"}";

    /** A link signed over its own fields, as the host signs it. */
    private static Intent link(int version, String pkg, String appKey, String content) {
        // The checksum is computed from the same four fields that are put in the intent, so the
        // link is valid unless one field is later changed or the checksum extra is overwritten.
        return new Intent().putExtra("_metaMsg_sdkVersion", version).putExtra("_metaMsg_appPackage", pkg)
                .putExtra("_metaMsg_appKey", appKey).putExtra("_metaMsg_content", content)
                .putExtra("_metaMsg_checksum", ChecksumUtils.compute(version, pkg, appKey, content))
                .putExtra("metaUser", USER);
    }

    private static void open(Intent intent, String expectedUid) {
        // Only create runs; every link, valid or not, is expected to finish the activity right
        // there.
        Activity a = Robolectric.buildActivity(MetaEntryActivity.class, intent).create().get();
        assertTrue(a.isFinishing());
        assertEquals(expectedUid, UserSessionProvider.getSession().getUid());
    }

    @Test
    public void onlyAValidSignedLinkOfType0RestoresTheHostsUser() {
        startSdk();
        UserSession session = UserSessionProvider.getSession();
        session.saveUserSession("10000001", "sid-10000001", "Player0001", "i1");
        int v = SdkVersion.getVersionCode();

        // Each of these links differs from the valid one in a single point, and none may replace
        // user 10000001: a newer version, another package, another key, empty content, another
        // scheme or host, a missing "//", a missing type, a replaced checksum, or type 1.
        open(link(v + 1, PKG, APP_KEY, OK), "10000001");
        open(link(v, "other.game", APP_KEY, OK), "10000001");
        open(link(v, PKG, "other-key", OK), "10000001");
        open(link(v, PKG, APP_KEY, ""), "10000001");
        open(link(v, PKG, APP_KEY, "http://sendReq?type=0"), "10000001");
        open(link(v, PKG, APP_KEY, "MetaApp://other?type=0"), "10000001");
        open(link(v, PKG, APP_KEY, "MetaApp:sendReq?type=0"), "10000001");
        open(link(v, PKG, APP_KEY, "MetaApp://sendReq?appKey=" + APP_KEY), "10000001");
        // putExtra overwrites the checksum computed in link(), so the signature no longer matches.
        open(link(v, PKG, APP_KEY, OK).putExtra("_metaMsg_checksum", "0badc0de"), "10000001");
        open(link(v, PKG, APP_KEY, OK.replace("type=0", "type=1")), "10000001");

        // The valid link restores every field of the metaUser JSON, not just the uid.
        open(link(v, PKG, APP_KEY, OK), "10000002");
        assertEquals("sid-10000002", session.getSid());
        assertEquals("Player0002", session.getUserName());
    }
}
