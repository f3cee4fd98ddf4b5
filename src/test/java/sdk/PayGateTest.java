/*
 * Calls PayManager.pay with orders that fail at successive gates and records each answer as "code
 * message". Before startSdk, each answer arrives synchronously. The field checks come first and
 * report the first empty field, then code 6 reports that the SDK has not started. After the start,
 * a server in maintenance shows the maintenance dialog instead of the pay view and leaves the
 * callback uncalled. Once maintenance is cleared, the same order reaches the pay view.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import app.payment.flow.PayManager;

import com.meta.android.mpg.payment.model.PayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Pay before the order reaches the pay view: order checks, the start gate, the maintenance gate. */
@RunWith(RobolectricTestRunner.class)
public class PayGateTest extends PaySupport {

    /**
     * The server status path, checked during pay once the SDK has started.
     */
    private static final String STATUS = "apiserv/intermodal/v4/checkServerStatus";

    @Test
    public void orderChecksThenStartGateThenMaintenanceGate() {
        Activity a = resumedActivity();
        List<String> results = new ArrayList<>();
        // Every checked field starts empty: productCode and cpOrderId null, price 0, name null.
        PayInfo info = order(null, null, 0, null);
        // the first missing field in check order, then the start gate
        PayManager.getInstance().pay(a, info, (c, m) -> results.add(c + " " + m));
        info.setProductCode("gem60");
        PayManager.getInstance().pay(a, info, (c, m) -> results.add(c + " " + m));
        info.setCpOrderId("cp-gate");
        PayManager.getInstance().pay(a, info, (c, m) -> results.add(c + " " + m));
        // A price of -1 gets the same "price is empty" answer as 0, as the expected list shows.
        info.setPrice(-1);
        PayManager.getInstance().pay(a, info, (c, m) -> results.add(c + " " + m));
        info.setPrice(600);
        PayManager.getInstance().pay(a, info, (c, m) -> results.add(c + " " + m));
        info.setProductName("60 gems");
        // With all four fields set, the only remaining reason to fail is the unstarted SDK: "6
        // initialization fail".
        PayManager.getInstance().pay(a, info, (c, m) -> results.add(c + " " + m));
        assertEquals(List.of("8 productCode is empty", "8 cpOrderId is empty", "8 price is empty",
                "8 price is empty", "8 productName is empty", "6 initialization fail"), results);

        startSdk();
        Activity b = resumedActivity();
        results.clear();
        server.setMaintenance("Upgrade", "<b>back soon</b>");
        // The count before this pay, so the wait below requires a new status request.
        int checks = server.requests(STATUS).size();
        PayManager.getInstance().pay(b, info, (c, m) -> results.add(c + " " + m));
        waitUntil(() -> server.requests(STATUS).size() > checks && view(b, "maintainTitleTv") != null);
        assertNull(view(b, "payTv"));
        // While the maintenance dialog is up, pay neither reports a result nor shows the pay view.
        assertEquals(List.of(), results);

        server.clearMaintenance();
        PayManager.getInstance().pay(b, info, (c, m) -> results.add(c + " " + m));
        waitUntil(() -> view(b, "payTv") != null);
        // The pay view's title is the order's product name.
        assertEquals("60 gems", text(b, "titleTv"));
        assertEquals(List.of(), results);
    }
}
