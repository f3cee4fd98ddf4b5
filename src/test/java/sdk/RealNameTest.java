/*
 * Exercises the real-name manager after startSdk. It covers the server versus cached check,
 * RealNameActivity's input checks and confirm dialog, the explanatory web pages, the visitor and
 * login prompts, submission without the screen, and the rule behind isRealNameVerified. Activities
 * the SDK starts are picked up with started(), which runs simulated time until one is queued, then
 * built with Robolectric. Dialog buttons are looked up inside the "SimpleDialogFragment". The
 * player ids saved through login() lead to different server answers, such as verified, unverified
 * or visitor.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.account.AccountFacade;
import app.account.api.RealNameManager;
import app.account.session.UserSessionProvider;

import com.google.gson.Gson;
import com.meta.android.mpg.account.callback.LoginStateCallback;
import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.internal.ui.activity.MpgWebActivity;
import com.meta.android.mpg.account.internal.ui.dialog.MpgDialogActivity;
import com.meta.android.mpg.account.internal.ui.realname.RealNameActivity;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.internal.ResourceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest extends SdkTestSupport {

    /**
     * One ID number used for every submission in these tests.
     */
    private static final String CARD = "11010119900307123X";
    private final List<RealNameResult> results = new ArrayList<>();
    /**
     * Answers are appended in callback order, and the tests index them by position.
     */
    private final RealNameAuthenticationCallback callback = results::add;
    private final RealNameManager manager = AccountFacade.getRealNameManager();

    @Before
    public void start() {
        startSdk();
    }

    private static void login(String uid) {
        // Only saves a local session; no server request is made.
        UserSessionProvider.getSession().saveUserSession(uid, "sid-" + uid, "P", "");
    }

    private static String str(String name) {
        // Looks up resource strings by name, so the asserts follow the resource text.
        return ResourceHelper.getString(RuntimeEnvironment.getApplication(), name);
    }

    private static View view(Activity a, String name) {
        return a.findViewById(ResourceHelper.getId(a, name));
    }

    /** The next activity started, waiting (simulated time runs on) until there is one. */
    private static Intent started(Class<?> cls) {
        waitUntil(() -> {
            // Each turn runs 100 ms of simulated time so delayed activity starts can happen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails if some other activity was started first.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /** A button of the dialog shown over the screen, or null. */
    private static View dialogButton(Activity a, String name) {
        // Idling first lets pending fragment transactions commit before the look-up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = a.getFragmentManager().findFragmentByTag("SimpleDialogFragment");
        // Null when no dialog fragment is shown or it has no view yet.
        return f == null || f.getView() == null ? null : f.getView().findViewById(ResourceHelper.getId(a, name));
    }

    private static void certify(Activity a, String name, String number) {
        ((EditText) view(a, "etIdentifyRealName")).setText(name);
        ((EditText) view(a, "etIdentifyNumber")).setText(number);
        view(a, "tvStartIdentifyCertification").performClick();
    }

    private static void assertToast(Activity a, String name, String number, String message) {
        certify(a, name, number);
        assertEquals(str(message), ShadowToast.getTextOfLatestToast());
        // Invalid input shows the named toast and never opens the confirm dialog.
        assertNull(dialogButton(a, "tvRealNameConfirm"));
    }

    @Test
    public void checkRealNameAsksTheServerThenTheCache() {
        login("10000001");
        manager.checkRealName(false, callback);
        waitUntil(() -> results.size() == 1);
        assertTrue(manager.isRealNameVerified(results.get(0)));
        // The server detail requests counted after the first, server-backed check.
        int asked = server.requests("apiserv/realnameauth/front/v1/detail").size();
        // The cached check answers at once, with no wait and no new detail request.
        manager.checkRealName(true, callback);
        assertEquals(2, results.size());
        assertTrue(manager.isRealNameVerified(results.get(1)));
        assertEquals(asked, server.requests("apiserv/realnameauth/front/v1/detail").size());

        // another player's check, cache first, gets that player's own status
        login("10000002");
        manager.checkRealName(true, callback);
        // The cache belongs to the previous player, so this answer comes from the server and needs
        // a wait.
        waitUntil(() -> results.size() == 3);
        assertFalse(manager.isRealNameVerified(results.get(2)));
    }

    @Test
    public void screenChecksInputConfirmsSubmitsAndReportsSuccess() {
        login("31000001");
        List<String> updates = new ArrayList<>();
        // The update broadcast's action is the package name plus a fixed suffix; the receiver is
        // registered as not exported.
        String action = RuntimeEnvironment.getApplication().getPackageName() + "_META_REAL_NAME_UPDATE";
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent.getAction());
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        manager.showRealNameAuth(resumedActivity(), false, callback);
        RealNameActivity screen = open(RealNameActivity.class);

        // A blank name, a one-character name and a short number are each refused with their own
        // message.
        assertToast(screen, " ", CARD, "mpg_error_name_no_input");
        assertToast(screen, "张", CARD, "mpg_error_name_too_short");
        assertToast(screen, "张三", "1101011990", "mpg_error_no_too_short");

        certify(screen, "张三", CARD);
        // Cancel closes the dialog without submitting anything.
        dialogButton(screen, "tvRealNameCancel").performClick();
        assertNull(dialogButton(screen, "tvRealNameCancel"));

        // the server rejects the name: a toast, code 9, the screen stays open
        certify(screen, "张3", CARD);
        dialogButton(screen, "tvRealNameConfirm").performClick();
        waitUntil(() -> results.size() == 1);
        assertEquals(9, results.get(0).getReturnCode());
        assertEquals(str("mpg_auth_failed"), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        certify(screen, "张三", CARD);
        dialogButton(screen, "tvRealNameConfirm").performClick();
        // The success dialog shows confirm but not cancel, and no result has been reported yet.
        waitUntil(() -> dialogButton(screen, "tvRealNameConfirm") != null && dialogButton(screen, "tvRealNameCancel") == null);
        assertEquals(1, results.size());
        // Confirming the success dialog reports the pass, sends the update broadcast and finishes
        // the screen.
        dialogButton(screen, "tvRealNameConfirm").performClick();
        waitUntil(() -> !updates.isEmpty());
        assertEquals(2, results.size());
        assertTrue(manager.isRealNameVerified(results.get(1)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void screenLeftBeforeTheReplyStillReportsThePass() {
        login("31000003");
        manager.showRealNameAuth(resumedActivity(), false, callback);
        ActivityController<RealNameActivity> screen =
                Robolectric.buildActivity(RealNameActivity.class, started(RealNameActivity.class)).setup();
        certify(screen.get(), "张三", CARD);
        synchronized (server) { // the reply waits until the player has left with the back key
            // While this block holds the server's monitor, the stub server's reply is held back,
            // so the screen is destroyed before the answer arrives.
            dialogButton(screen.get(), "tvRealNameConfirm").performClick();
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
        }
        // The pass still reaches the callback after the screen is gone.
        waitUntil(() -> !results.isEmpty());
        assertTrue(manager.isRealNameVerified(results.get(0)));
    }

    @Test
    public void noticeLinkOpensTheWebPage() {
        login("31000002");
        manager.showRealNameAuth(resumedActivity(), false, callback);
        RealNameActivity screen = open(RealNameActivity.class);
        view(screen, "tvIdentifyNeedKnowledge").performClick();
        // The notice link opens the web page whose URL ends in certification.html.
        assertTrue(started(MpgWebActivity.class).getStringExtra("extra_string_url").endsWith("certification.html"));
        view(screen, "tvIdentifyWhatIs").performClick();
        Intent intent = started(MpgWebActivity.class);
        MpgWebActivity page = Robolectric.buildActivity(MpgWebActivity.class, intent).setup().get();
        assertEquals(str("mpg_id_explain"), ((TextView) view(page, "tvTitle")).getText().toString());
        // The page takes its title from the resource and loads exactly the URL from the intent.
        assertEquals(intent.getStringExtra("extra_string_url"), shadowOf((WebView) view(page, "wvWebView")).getLastLoadedUrl());
        view(page, "ibBack").performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void visitorGetsTheLoginPromptOthersTheScreen() {
        login("20000001");
        // With the flag true, a visitor id gets the login prompt instead of the screen.
        manager.showRealNameAuth(resumedActivity(), true, callback);
        MpgDialogActivity prompt = open(MpgDialogActivity.class);
        assertEquals(str("mpg_title_not_login_meta"), ((TextView) view(prompt, "tvRealNameContent")).getText().toString());
        assertEquals(str("mpg_btn_login"), ((TextView) view(prompt, "tvRealNameRight")).getText().toString());
        assertEquals(str("mpg_btn_quit"), ((TextView) view(prompt, "tvRealNameLeft")).getText().toString());
        view(prompt, "tvRealNameLeft").performClick();
        assertTrue(prompt.isFinishing());

        login("10000001");
        manager.showRealNameAuth(resumedActivity(), true, callback);
        // A player who is not a visitor gets RealNameActivity directly.
        started(RealNameActivity.class);
        // Neither path has reported a result.
        assertTrue(results.isEmpty());
    }

    @Test
    public void loginOfAnUnverifiedPlayerShowsTheRealNamePrompt() {
        // With real name required, this unverified player's login starts the prompt; the flag is
        // reset once the prompt is started.
        server.setRealNameRequired(true);
        login("10000002");
        final int[] fail = {0};
        AccountFacade.getAccountManager().login(resumedActivity(), new LoginStateCallback() {
            @Override
            public void loginSuccess(String uid, String sid, String userName, String userIcon) {
                // -1 marks a login success, which this test does not expect.
                fail[0] = -1;
            }

            @Override
            public void loginFail(int code, String msg) {
                fail[0] = code;
            }
        }, null);
        Intent intent = started(MpgDialogActivity.class);
        server.setRealNameRequired(false);
        MpgDialogActivity prompt = Robolectric.buildActivity(MpgDialogActivity.class, intent).setup().get();
        assertEquals(str("mpg_title_hint_auth"), ((TextView) view(prompt, "tvRealNameContent")).getText().toString());
        assertEquals(str("mpg_btn_perfect_auth"), ((TextView) view(prompt, "tvRealNameRight")).getText().toString());
        TextView detail = (TextView) view(prompt, "tvRealNameDetail");
        Spanned text = (Spanned) detail.getText();
        // The first clickable span in the detail text opens the notice web page.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(detail);
        assertEquals(str("mpg_real_name_notice"), started(MpgWebActivity.class).getStringExtra("extra_string_title"));
        view(prompt, "tvRealNameLeft").performClick();
        assertTrue(prompt.isFinishing());

        // Rebuilt from the same intent to try the right-hand button.
        prompt = Robolectric.buildActivity(MpgDialogActivity.class, intent).setup().get();
        view(prompt, "tvRealNameRight").performClick();
        assertTrue(prompt.isFinishing());
        RealNameActivity screen = open(RealNameActivity.class);
        view(screen, "ibBack").performClick();
        assertTrue(screen.isFinishing());
        // Leaving the real-name screen with back ends the login with code 19.
        assertEquals(19, fail[0]);
    }

    @Test
    public void submitRealNameAnswersWithoutTheScreen() {
        login("32000001");
        manager.submitRealName("", CARD, callback);
        manager.submitRealName("张3", CARD, callback);
        waitUntil(() -> results.size() == 2);
        // The empty name is answered with 5 and the server-rejected name with 9.
        assertEquals(5, results.get(0).getReturnCode());
        assertEquals(9, results.get(1).getReturnCode());
        manager.submitRealName("王五", CARD, callback);
        waitUntil(() -> results.size() == 3);
        assertTrue(manager.isRealNameVerified(results.get(2)));

        // With the session cleared, both calls answer 11 at once, with no wait.
        UserSessionProvider.getSession().saveUserSession(null, null, null, null);
        manager.submitRealName("王五", CARD, callback);
        manager.checkRealName(true, callback);
        assertEquals(11, results.get(3).getReturnCode());
        assertEquals(11, results.get(4).getReturnCode());
    }

    @Test
    public void verifiedOnlyWithStatus1Or500() {
        // Verified only for returnCode 200 with verifyStatus 1, or returnCode 500; status 0,
        // missing data, any other code and null all count as not verified.
        assertTrue(manager.isRealNameVerified(result("{returnCode:200,data:{verifyStatus:1}}")));
        assertTrue(manager.isRealNameVerified(result("{returnCode:500}")));
        assertFalse(manager.isRealNameVerified(result("{returnCode:200,data:{verifyStatus:0}}")));
        assertFalse(manager.isRealNameVerified(result("{returnCode:200}")));
        assertFalse(manager.isRealNameVerified(result("{returnCode:9,data:{verifyStatus:1}}")));
        assertFalse(manager.isRealNameVerified(null));
    }

    private static RealNameResult result(String json) {
        return new Gson().fromJson(json, RealNameResult.class);
    }
}
