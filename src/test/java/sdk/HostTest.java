/*
 * Runs the SDK under HostedGameApplication, with MetaHost controlling the host side: its current
 * user, its payment answer and its floating view. The tests cover login through the host,
 * account-change notices on resume, the signed jump intent to the host's entry activity and the
 * user it hands back, host module calls, and paying inside the host. The before step idles the
 * main looper, so the account refresh queued by the resume finishes before any test body runs.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.account.AccountFacade;
import app.account.session.UserSessionProvider;
import app.intermodal.util.SdkVersion;
import app.payment.flow.PayManager;

import com.meta.android.mpg.foundation.internal.ChecksumUtils;
import com.meta.android.mpg.foundation.internal.channel.HostFacadeProvider;
import com.meta.android.mpg.foundation.internal.channel.HostModule;
import com.meta.android.mpg.foundation.internal.channel.HostModuleProvider;
import com.meta.box.HostedGameApplication;
import com.meta.box.MetaHost;
import com.meta.config.LibBuildConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The game hosted in MetaApp: login, account changes, the signed jump, router calls, pay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class)
public class HostTest extends LoginTestSupport {

    /**
     * Icon URL given with each host user; the login result is expected to return it unchanged.
     */
    private static final String ICON = "http://127.0.0.1:18080/static/icon/2.png";

    @Before
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle(); // the resume's account refresh
    }

    @Test
    public void loginGoesThroughTheHostsBroadcast() {
        // Confirms that the host channel is detected before the login relies on it.
        assertTrue(HostFacadeProvider.getFacade().isInsideChannel());
        MetaHost.setUser("10000001", "sid-10000001", "HostName", ICON);
        Result r = login();
        run(r::done);
        // The result user array holds uid, sid, name and icon, in the same order as the setUser
        // arguments.
        assertEquals("10000001,sid-10000001,HostName," + ICON, String.join(",", r.user));
        assertTrue(HostFacadeProvider.getFacade().isMetaLoggedIn());

        // Same uid with a different sid, so that only the session check can fail.
        MetaHost.setUser("10000001", "stale-sid", "HostName", ICON);
        r = login();
        run(r::done);
        assertEquals(18, r.code); // the authorize step refuses the session

        MetaHost.setUser(null, null, null, null);
        r = login();
        run(r::done);
        // With no host user set, the login ends with code 13.
        assertEquals(13, r.code);
    }

    @Test
    public void accountListenersAreToldOnResumeWhenTheHostUserChanged() {
        List<String> told = new ArrayList<>();
        // Records uid/userName so that each notice can be compared as one string.
        AccountFacade.getAccountManager().addAccountChangedListener(u -> told.add(u.uid + "/" + u.userName));
        MetaHost.setUser("10000002", "sid-10000002", "Player0002", ICON);
        // Resuming compares the host user with the saved session. The new uid causes one notice
        // and replaces the stored sid.
        resumedActivity();
        waitUntil(() -> told.size() == 1);
        assertEquals("10000002/Player0002", told.get(0));
        assertEquals("sid-10000002", UserSessionProvider.getSession().getSid());

        // A second resume with an unchanged host user must not notify again. Idling first lets any
        // queued refresh run before the count is checked.
        resumedActivity();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, told.size());
    }

    @Test
    public void signedJumpToTheHostAndItsReplyRestoresTheUser() {
        // The saved user differs from the host user, so the assertions after the reply show that
        // the session was overwritten.
        UserSessionProvider.getSession().saveUserSession("90000001", "sid-90000001", "Player9001", "i9");
        MetaHost.setUser("10000002", "sid-10000002", "Player0002", ICON);
        assertTrue(HostFacadeProvider.getFacade().goToHostApp(activity));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.meta.box/com.meta.box.sdk.entry.MetaEntryActivity",
                sent.getComponent().flattenToString());
        // A plain jump carries type 0 and no extra parameter.
        assertSigned(sent, "0", null);
        // Opening the entry activity with the sent intent makes it reply and finish at once, and
        // it leaves the host user in the session.
        Activity entry = MetaHost.openEntry(sent);
        assertTrue(entry.isFinishing());
        assertEquals("10000002", UserSessionProvider.getSession().getUid());
        assertEquals("Player0002", UserSessionProvider.getSession().getUserName());

        // goToHostAppWithParams puts its type and extra into the query of the content URI.
        assertTrue(HostFacadeProvider.getFacade().goToHostAppWithParams(activity, "3", "gift"));
        assertSigned(shadowOf(activity).getNextStartedActivity(), "3", "gift");
    }

    /**
     * Checks the signed extras of a jump intent: the SDK version code, this package, the app key,
     * a sendReq content URI with the given type and extra, and a checksum. The checksum must match
     * one computed from the first four values.
     */
    private void assertSigned(Intent in, String type, String extra) {
        int version = in.getIntExtra("_metaMsg_sdkVersion", 0);
        String pkg = in.getStringExtra("_metaMsg_appPackage");
        String content = in.getStringExtra("_metaMsg_content");
        assertEquals(SdkVersion.getVersionCode(), version);
        assertEquals(activity.getPackageName(), pkg);
        assertEquals(APP_KEY, in.getStringExtra("_metaMsg_appKey"));
        Uri uri = Uri.parse(content);
        assertEquals("MetaApp://sendReq", uri.getScheme() + "://" + uri.getAuthority());
        assertEquals(type, uri.getQueryParameter("type"));
        // Null extra is expected to mean the URI has no extra parameter.
        assertEquals(extra, uri.getQueryParameter("extra"));
        // Compares through ChecksumUtils.matches, not string equality.
        assertTrue(ChecksumUtils.matches(in.getStringExtra("_metaMsg_checksum"),
                ChecksumUtils.compute(version, pkg, APP_KEY, content)));
    }

    @Test
    public void routerCallsReachTheHostsModules() {
        Application app = RuntimeEnvironment.getApplication();
        HostModule module = HostModuleProvider.getModule();
        // Until the host shows its floating view, the module reports unavailable and goHome
        // returns false.
        assertFalse(module.isAvailable());
        assertFalse(module.goHome());

        // Showing the floating view makes the module available. Its version code and name then
        // come from LibBuildConfig.
        MetaHost.showFloatView(activity);
        assertTrue(module.isAvailable());
        assertEquals(LibBuildConfig.META_VERSION_CODE, module.getVersionCode());
        assertEquals(LibBuildConfig.META_VERSION_NAME, module.getVersionName());
        assertTrue(module.refreshUserInfo());

        // goHome starts a launcher-category activity in the host package.
        assertTrue(module.goHome());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(MetaHost.HOST_PACKAGE, home.getPackage());

        // gotoLogin starts the host's LOGIN action and passes this game's package as gamePackage.
        assertTrue(module.gotoLogin());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(MetaHost.HOST_PACKAGE + ".LOGIN", login.getAction());
        assertEquals(app.getPackageName(), login.getStringExtra("gamePackage"));

        // A successful broadcast shows up as the last intent broadcast on the application.
        assertTrue(module.sendBroadcast(new Intent("sdk.test.PING")));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("sdk.test.PING", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void payInsideTheHostEndsAsTheHostPays() {
        // Paying needs a logged-in player. setPaid decides how the host answers each order, and
        // each order uses a new cp order id.
        PaySupport.login("10000001");
        AtomicInteger code = new AtomicInteger(-1);
        MetaHost.setPaid(true);
        // The code starts at -1, so any non-negative code ends the wait.
        PayManager.getInstance().pay(activity, PaySupport.order("p1", "cp-h1", 600, "Gems"), (c, m) -> code.set(c));
        waitUntil(() -> code.get() >= 0);
        assertEquals(0, code.get());

        code.set(-1);
        MetaHost.setPaid(false);
        PayManager.getInstance().pay(activity, PaySupport.order("p1", "cp-h2", 600, "Gems"), (c, m) -> code.set(c));
        waitUntil(() -> code.get() >= 0);
        // An unpaid host gives 10, which PayCallback lists as cancel.
        assertEquals(10, code.get());
    }
}
