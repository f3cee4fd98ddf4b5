/*
 * Exercises the phone login panel shown when the host app is absent, as one scenario in a fixed
 * order. The steps are input checks, the SMS code request and its countdown, a wrong code, an
 * unreachable server, the switch to the quick login prompt, and a saved phone. Later steps use
 * state left by earlier ones, such as the SMS code that the stub server holds for 13800000002 and
 * the open panel, so the steps cannot be reordered freely.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.account.session.UserSessionProvider;

import com.meta.android.mpg.foundation.internal.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiStubServer;

/** The phone login panel (MetaApp not installed), its checks and failure codes. */
@RunWith(RobolectricTestRunner.class)
public class LoginPanelTest extends LoginTestSupport {

    /**
     * Looks up an SDK string resource by name, so toasts and labels are compared with the exact
     * shown text.
     */
    private String text(String name) {
        return ResourceHelper.getString(activity, name);
    }

    @Test
    public void phonePanelChecksCodesAndMetaAppPrompt() {
        Result r = login();
        run(() -> shown("phoneEt") != null);
        EditText phone = shown("phoneEt");
        EditText code = shown("codeEt");
        TextView getCode = shown("getCodeTv");
        View enter = shown("enterBtn");

        // With the phone field empty, entering asks for the phone first.
        enter.performClick();
        assertEquals(text("mpg_please_input_phone"), ShadowToast.getTextOfLatestToast());
        // Ten digits keep the get-code button disabled. With eleven digits the panel goes on to
        // report the empty code field.
        phone.setText("1380000000");
        assertFalse(getCode.isEnabled());
        phone.setText("13800000002");
        enter.performClick();
        assertEquals(text("mpg_please_input_code"), ShadowToast.getTextOfLatestToast());

        // SMS code: request, then a 60 s countdown on the button
        getCode.performClick();
        // After a successful request the button shows the countdown formatted with 60 as a long
        // and stops being clickable. Advancing 60000 ms restores the get-again text and
        // clickability.
        waitUntil(() -> text("mpg_get_sms_code_success").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.smsCode("13800000002") != null);
        assertEquals(ResourceHelper.formatString(activity, "mpg_get_verify_code_countdown", 60L),
                getCode.getText().toString());
        assertFalse(getCode.isClickable());
        advance(60000);
        assertEquals(text("mpg_get_verify_code_again"), getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // a wrong code gives 12 and clears the code field; an unreachable server gives 17
        code.setText("bad");
        // A wrong code ends the login with 12 and clears the code field.
        enter.performClick();
        waitUntil(r::done);
        assertEquals(12, r.code);
        assertEquals("", code.getText().toString());
        // Clears the recorded code before the next attempt.
        r.code = 0;
        // With the server stopped, even the right SMS code ends with 17. The finally block
        // restarts the server on the default port for the later steps and tests.
        server.stop();
        try {
            code.setText(server.smsCode("13800000002"));
            enter.performClick();
            waitUntil(r::done);
            assertEquals(17, r.code);
        } finally {
            server = ApiStubServer.start(ApiStubServer.DEFAULT_PORT);
        }

        // quick login without MetaApp: the prompt, its download page, and back
        shown("switchTv").performClick();
        assertEquals(View.GONE, shown("loginLayout").getVisibility());
        assertEquals(View.VISIBLE, shown("promptLayout").getVisibility());
        shown("downloadBtn").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("http"));
        shown("closeIv").performClick();
        assertEquals(View.VISIBLE, shown("loginLayout").getVisibility());
        assertEquals(View.GONE, shown("promptLayout").getVisibility());

        // a returning player's saved phone is filled in, and a code can be asked for at once
        UserSessionProvider.getSession().setPhone("13900000003");
        // A phone saved in the session is filled in on the next login, and since it is a full
        // number the get-code button is enabled at once.
        login();
        run(() -> "13900000003".equals(((EditText) shown("phoneEt")).getText().toString()));
        assertTrue(shown("getCodeTv").isEnabled());
    }
}
