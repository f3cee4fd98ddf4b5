/*
 * Drives PayManager.pay end to end against the stub server. pay() waits until the pay view shows
 * the amount due and picks WeChat; payNow taps pay and waits until the callback count reaches a
 * given number. results accumulates over a test's payments, so the expected counts are cumulative.
 * Assertions read the server's recorded requests: the sign, take-order, order query and
 * event-report requests. Pay apps count as installed only after install() adds them to the shadow
 * package manager.
 */
package sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.exchange.dialog.GiftApi;
import app.payment.flow.PayManager;

import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.payment.bean.GiftBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.ApiStubServer;

/** PayManager.pay through the pay view to the result, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends PaySupport {

    private static final String SIGN = "apiserv/order/v1/compat/generate/sign";
    private static final String TAKE = "apiserv/api/intermodal/takeOrderV2";
    private static final String QUERY = "apiserv/api/intermodal/queryOrderV2";
    private static final String EVENTS = "apiserv/event/report";

    /**
     * "code message" strings in the order the callbacks arrive.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        startSdk(); // on this test's Application
        a = resumedActivity();
    }

    /** The game pays; waits for the pay view with the amount due on its button, picks WeChat. */
    private void pay(String cpOrderId, int price, String due) {
        PayManager.getInstance().pay(a, order("gem", cpOrderId, price, "Gems"), (c, m) -> results.add(c + " " + m));
        // String.valueOf turns a missing view's null text into "null", so the wait keeps polling
        // instead of throwing; due is the price after the voucher.
        waitUntil(() -> String.valueOf(text(a, "payTv")).endsWith("¥" + due));
        view(a, "wxpayLayout").performClick();
    }

    private void payNow(int resultCount) {
        // tap waits out the click guard when the same view id was tapped within the last second.
        tap(view(a, "payLayout"));
        waitUntil(() -> results.size() == resultCount);
    }

    /**
     * The newest recorded request for the path; it throws if none was recorded.
     */
    private static Map<String, String> last(String path) {
        List<Map<String, String>> list = server.requests(path);
        return list.get(list.size() - 1);
    }

    /** The pay events of these orders: kind, order id, pay type, voucher id, error message. */
    private Set<String> payEvents(String... orderIds) {
        Set<String> events = new HashSet<>();
        for (Map<String, String> e : server.requests(EVENTS)) {
            if (e.get("event").startsWith("event_intermodal_sdk_pay") && List.of(orderIds).contains(e.get("pay_order_id"))) {
                // substring(24) drops the 24-character "event_intermodal_sdk_pay" prefix, leaving
                // "", "_fail" or "_success"; a missing voucher id prints as "null".
                events.add(e.get("event").substring(24) + " " + e.get("pay_order_id") + " " + e.get("pay_type")
                        + " " + e.get("pay_voucher_id") + " " + e.getOrDefault("err_msg", ""));
            }
        }
        return events;
    }

    @Test
    public void paidOrderSucceedsAndUnpaidFailsWithTheirEvents() {
        login("pay-job");
        install("com.tencent.mm");
        // The server will report this cp order as paid and the following one as unpaid.
        server.markPaid("cp-paid");
        pay("cp-paid", 1500, "13"); // "2 yuan off 10" preselected
        // amountTv shows the full price, while the button shows the due amount: 1500 less the 200
        // voucher is ¥13.
        assertEquals("¥15", text(a, "amountTv"));
        payNow(1);
        assertEquals("0 success", results.get(0));
        assertNull(view(a, "payTv"));
        Map<String, String> sign = last(SIGN);
        // The sign request carries voucher V-100, pay type 1 for WeChat, the full 1500 rather than
        // the due 1300, and the player uid as cpUid.
        assertEquals("cp-paid V-100 1 1500 pay-job", sign.get("cpOrderId") + " " + sign.get("voucherId") + " "
                + sign.get("payType") + " " + sign.get("payAmount") + " " + sign.get("cpUid"));
        // The take-order field "o" is the order id that the pay events carry as pay_order_id.
        String paid = last(TAKE).get("o");

        pay("cp-unpaid", 1500, "15"); // the voucher is used up
        payNow(2);
        assertEquals("8 pay fail", results.get(1));
        String unpaid = last(TAKE).get("o");
        // Four events are expected: a start for each order, a success for the paid one, and a fail
        // with "resultCode != 200" for the unpaid one.
        waitUntil(() -> payEvents(paid, unpaid).size() == 4);
        assertEquals(Set.of(" " + paid + " 1 V-100 ", " " + unpaid + " 1 null ",
                "_fail " + unpaid + " 1 null resultCode != 200", "_success " + paid + " 1 V-100 "), payEvents(paid, unpaid));
    }

    /**
     * Binds a voucher through GiftApi and asserts that it worked; done holds 0 while waiting, 1 on
     * success and 2 on any failure.
     */
    private static void claim(String propId) {
        int[] done = {0};
        GiftApi.bindVoucher(propId, new RequestCallback<GiftBean>() {
            @Override
            public void onSuccess(GiftBean data) {
                done[0] = data.isSuccess() ? 1 : 2;
            }

            @Override
            public void onFailure(String error) {
                done[0] = 2;
            }
        });
        waitUntil(() -> done[0] != 0);
        assertEquals(1, done[0]);
    }

    @Test
    public void bestVoucherIsPreselectedAndThePlayerMayChooseAnother() {
        login("pay-voucher");
        install("com.tencent.mm");
        // received: "1 yuan, no threshold" (value 100), "5 yuan off 30" (cut 500), "2 yuan off 10" (value 200)
        claim("C200");
        claim("C300");
        // At 3000 the best voucher is "5 yuan off 30" (cut 500), so ¥25 is due.
        pay("cp-v1", 3000, "25");
        // Closing the pay view reports "10 pay cancel" and removes the view.
        view(a, "closeIv").performClick();
        assertEquals(List.of("10 pay cancel"), results);
        assertNull(view(a, "payTv"));

        pay("cp-v2", 1000, "8"); // "5 yuan off 30" is above its threshold
        view(a, "voucherLayout").performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The list holds only the vouchers usable at 1000, each with its value, followed by the
        // option of using no voucher.
        assertArrayEquals(new String[] {"1 yuan, no threshold ¥1", "2 yuan off 10 ¥2", "未使用代金券"},
                dialog.getItems());
        // Choosing the 1-yuan voucher gives 1000 - 100 = ¥9 on the button.
        dialog.clickOnItem(0);
        assertEquals("微信支付 ¥9", text(a, "payTv"));
        assertEquals("代金券已抵扣 ¥1", text(a, "voucherTv"));
        view(a, "voucherLayout").performClick();
        // The last item means no voucher, so the full ¥10 is due.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("微信支付 ¥10", text(a, "payTv"));
        assertEquals("未使用代金券", text(a, "voucherTv"));
        view(a, "closeIv").performClick();

        // a voucher worth more than the price pays it all: success without a pay channel
        pay("cp-v3", 50, "0");
        // Counted so the test can show that no order query follows a fully covered order.
        int queries = server.requests(QUERY).size();
        payNow(3);
        assertEquals("0 success", results.get(2));
        // The voucher sent with the take order is the one that was signed.
        assertEquals(last(TAKE).get("v"), last(SIGN).get("voucherId"));
        assertEquals(queries, server.requests(QUERY).size());
    }

    @Test
    public void theChosenPayAppMustBeInstalled() {
        login("pay-app");
        pay("cp-app", 600, "6");
        int signs = server.requests(SIGN).size();
        tap(view(a, "payLayout"));
        assertEquals("未安装微信，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
        view(a, "alipayLayout").performClick();
        assertEquals("支付宝支付 ¥6", text(a, "payTv"));
        tap(view(a, "payLayout"));
        assertEquals("未安装支付宝，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
        // Neither refusal sent a sign request.
        assertEquals(signs, server.requests(SIGN).size());

        install("com.eg.android.AlipayGphone");
        payNow(1);
        assertEquals("8 pay fail", results.get(0));
        // Alipay is pay type 2, in both the sign and the take-order requests.
        assertEquals("2", last(SIGN).get("payType"));
        assertEquals("2", last(TAKE).get("type"));
        String order = last(TAKE).get("o");
        // Alipay's failure is reported with the message "resultStatus != 9000".
        waitUntil(() -> payEvents(order).contains("_fail " + order + " 2 null resultStatus != 9000"));
    }

    @Test
    public void noSignedOrderWithinThreeSecondsTimesOut() throws Exception {
        login("pay-timeout");
        install("com.tencent.mm");
        pay("cp-slow", 600, "6");
        // The stub server is stopped so a silent socket can take its port.
        server.stop();
        // a server that takes the sign request and never answers
        try (ServerSocket silent = new ServerSocket(ApiStubServer.DEFAULT_PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            tap(view(a, "payLayout"));
            // At 2900 ms of simulated time there is no answer yet; another 100 ms brings "9 pay
            // timeout", so the timeout fires at 3000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
            assertEquals(List.of(), results);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(List.of("9 pay timeout"), results);
        } finally {
            // Starts a fresh stub server and stores it in the shared field for later tests.
            server = ApiStubServer.start(ApiStubServer.DEFAULT_PORT);
        }
    }
}
