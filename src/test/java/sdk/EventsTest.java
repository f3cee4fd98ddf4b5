/*
 * Sends one login failure and one pay failure through the SDK's event helpers. It then checks the
 * exact fields that the stub server receives for each record, apart from the event name.
 */
package sdk;

import static org.junit.Assert.assertEquals;

import app.intermodal.event.SdkEvents;
import app.payment.flow.PayTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class EventsTest extends SdkTestSupport {

    @Test
    public void sdkAndPayRecordsAreSentWithTheirFields() {
        startSdk();
        SdkEvents.sendLoginFail("2", 13, "login fail by metaApp");
        PayTracker.trackPayFail("1", "order-7", "600", null, 10, "pay cancel");
        // The records reach the server asynchronously, so the test waits until both have arrived.
        waitUntil(() -> server.requests("apiserv/event/report").size() == 2);
        // Keys each request by its removed event name and renders the remaining fields as a sorted
        // TreeMap string, so the assertions do not depend on field order.
        Map<String, String> sent = new TreeMap<>();
        for (Map<String, String> r : server.requests("apiserv/event/report")) {
            sent.put(r.remove("event"), new TreeMap<>(r).toString());
        }
        // After sorting, appKey comes first and pkg last, so these two pieces frame the expected
        // strings.
        String game = "appKey=" + APP_KEY + ", ";
        String pkg = "pkg=" + RuntimeEnvironment.getApplication().getPackageName() + "}";
        assertEquals("{" + game + "err_code=13, err_msg=login fail by metaApp, login_type=2, " + pkg,
                sent.get("event_intermodal_sdk_account_login_fail"));
        // The null voucher passed to trackPayFail arrives as an empty pay_voucher_id.
        assertEquals("{" + game + "err_code=10, err_msg=pay cancel, pay_order_id=order-7, pay_price=600, "
                + "pay_type=1, pay_voucher_id=, " + pkg, sent.get("event_intermodal_sdk_pay_fail"));
    }
}
