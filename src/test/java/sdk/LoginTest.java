/*
 * Drives the account manager's login under Robolectric against the shared stub server. Before each
 * test, the inherited setup starts the SDK and resumes an activity. Each test calls login(), which
 * records the callback's outcome in a Result. It then checks the returned user, the windows left
 * over the activity and the welcome-back view.
 */
package sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import app.account.AccountFacade;
import app.account.session.UserSessionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login with a stored session and through the phone panel. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends LoginTestSupport {

    @Test
    public void storedSessionLogsInWithoutPanelAndWelcomesBack() {
        // The restored JSON carries "old" as the name and icon, so the expected name and server
        // icon URL below can only come from the server's answer.
        restore("10000001", "sid-10000001");
        Result r = login();
        // run advances the main looper 50 ms per turn until the callback has fired, because some
        // login steps are delayed.
        run(r::done);
        assertArrayEquals(new String[] {"10000001", "sid-10000001", "Player0001",
                "http://127.0.0.1:18080/static/icon/1.png"}, r.user);
        // The valid stored session is enough, so the phone panel never opens.
        assertNull(shown("phoneEt"));
        assertWelcomeBack("Player0001");
    }

    @Test
    public void expiredSessionFallsBackToPhonePanelLogin() {
        // The sid "expired" is expected to be rejected, which makes the SDK open the phone panel
        // instead of reporting success.
        restore("10000002", "expired");
        Result r = login();
        run(() -> shown("phoneEt") != null);
        EditText phone = shown("phoneEt");
        phone.setText("13800000002");
        TextView getCode = shown("getCodeTv");
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        // Waits until the stub server has issued an SMS code for this number; that same code is
        // then typed into codeEt.
        run(() -> server.smsCode("13800000002") != null);
        ((EditText) shown("codeEt")).setText(server.smsCode("13800000002"));
        shown("enterBtn").performClick();
        run(r::done);

        assertEquals("10000002", r.user[0]);
        // The new sid must differ from the expired one and match the sid now saved in the session.
        assertNotEquals("expired", r.user[1]);
        assertEquals(UserSessionProvider.getSession().getSid(), r.user[1]);
        assertEquals("Player0002", r.user[2]);
        assertEquals("http://127.0.0.1:18080/static/icon/2.png", r.user[3]);
        assertNull(shown("phoneEt"));
        // need_real_name "0": an unverified player is not sent to the real-name checks
        assertTrue(server.requests("apiserv/front/user/userApi/v2/isVisitor").isEmpty());
        assertWelcomeBack("Player0002");
    }

    @Test
    public void nullActivityFailsWith5() {
        Result r = new Result();
        AccountFacade.getAccountManager().login(null, r, null);
        // No run() is used, so the failure with code 5 must be reported synchronously inside
        // login.
        assertEquals(5, r.code);
    }
}
