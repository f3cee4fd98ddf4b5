/*
 * Drives the SDK login through its server-side checks: the locked view for a blacklisted player,
 * the maintenance dialog, and the real-name control. Each test restores a saved user, starts a
 * login and works through the shown views, checking that no result arrives while a view waits for
 * the player. The server switches are reset in finally blocks, so a failed assertion does not
 * leave maintenance or real-name control on for later tests.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.ui.dialog.MpgDialogActivity;
import com.meta.android.mpg.account.internal.ui.realname.RealNameActivity;
import com.meta.android.mpg.foundation.internal.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The maintenance/blacklist and real-name steps of the login chain. */
@RunWith(RobolectricTestRunner.class)
public class LoginChainTest extends LoginTestSupport {

    @Test
    public void blacklistedPlayerSeesLockedViewThenGets14() {
        // The stub server answers this restored user with the locked view.
        restore("90000001", "sid-90000001");
        Result r = login();
        run(() -> shown("btn_account_user_locked_positive") != null);
        assertEquals("This account is locked for breaking the game rules.",
                ((TextView) shown("tv_account_user_locked_content")).getText().toString());
        // No result arrives until the player acts. The positive button then ends the login with 14
        // and closes the view.
        assertFalse(r.done());
        shown("btn_account_user_locked_positive").performClick();
        assertEquals(14, r.code);
        assertNull(shown("btn_account_user_locked_positive"));
    }

    @Test
    public void maintenanceShowsDialogWithoutResultUntilItEnds() {
        restore("10000001", "sid-10000001");
        // The content is HTML, and the dialog shows it as plain text without the bold tags.
        server.setMaintenance("Maintenance", "<b>Back</b> at 10:00");
        try {
            Result r = login();
            run(() -> shown("maintainTitleTv") != null);
            assertEquals("Maintenance", ((TextView) shown("maintainTitleTv")).getText().toString());
            assertEquals("Back at 10:00", ((TextView) shown("maintainContentTv")).getText().toString());
            // Advancing a second shows that the dialog keeps holding back the result.
            advance(1000);
            assertFalse(r.done());
        } finally {
            server.clearMaintenance();
        }
        // With maintenance cleared, the same login succeeds and the dialog is gone.
        Result r = login();
        run(r::done);
        assertEquals("10000001", r.user[0]);
        assertNull(shown("maintainTitleTv"));
        assertWelcomeBack("Player0001");
    }

    @Test
    public void realNameControlChecksPlayersAndUnverifiedGets19() {
        // With the control on, 10000001 passes after a detail request sent with its uid, while
        // 10000002 is shown the tip dialog.
        server.setRealNameRequired(true);
        try {
            restore("10000001", "sid-10000001");
            Result verified = login();
            run(verified::done);
            assertEquals("10000001", verified.user[0]);
            assertWelcomeBack("Player0001");
            assertEquals("10000001", server.requests("apiserv/realnameauth/front/v1/detail").get(0).get("uuid"));

            restore("10000002", "sid-10000002");
            Result r = login();
            run(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // The tip and the form are started as activities, so the test builds each one from the
            // intent the game activity sent.
            Activity tip = Robolectric.buildActivity(MpgDialogActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            tip.findViewById(ResourceHelper.getId(tip, "tvRealNameRight")).performClick();
            Intent form = shadowOf(activity).getNextStartedActivity();
            assertNotNull(form);
            Activity realName = Robolectric.buildActivity(RealNameActivity.class, form).setup().get();
            assertFalse(r.done());
            // Leaving the form by its back button ends the pending login with 19.
            realName.findViewById(ResourceHelper.getId(realName, "ibBack")).performClick();
            assertEquals(19, r.code);
        } finally {
            server.setRealNameRequired(false);
        }
    }
}
