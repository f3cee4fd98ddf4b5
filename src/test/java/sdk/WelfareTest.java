/*
 * Drives the welfare centre against the stub server's packs, vouchers and campaigns. The centre
 * must fetch the counts, and the pack list must copy, claim and exchange. The voucher list must
 * claim, exchange and show locked entries. A campaign click must jump to the host's entry
 * activity, and the centre must reopen on a fresh activity. setUp installs the host package,
 * starts the SDK and resumes an activity. The helpers find rows by section, skipping the header
 * child, find views by resource name and read the clipboard that the copy buttons fill.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.exchange.dialog.ExchangeStats;
import app.exchange.dialog.WelfareCampaignView;
import app.exchange.dialog.WelfarePanel;
import app.pay.view.PayFeatureView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The welfare centre (PayFeatureView) with the stub server's packs, vouchers and campaigns. */
@RunWith(RobolectricTestRunner.class)
public class WelfareTest extends PaySupport {

    /**
     * Path of the count request. server.requests returns one parameter map per recorded call,
     * oldest first.
     */
    private static final String COUNTS = "apiserv/api/intermodal/gift/getGiftNumByGame";

    @Before
    public void setUp() {
        install("com.meta.box"); // the host app, target of campaign jumps
        startSdk(); // on this test's Application
        a = resumedActivity();
    }

    /** Row i (after the section header) of a list section of the shown panel. */
    private View row(String section, int i) {
        // Child 0 of a section is its header, so row 0 is child 1. For example,
        // row("availableLayout", 2) reads child 3.
        return ((ViewGroup) view(a, section)).getChildAt(i + 1);
    }

    private String text(View row, String id) {
        // The id is resolved from its resource name at run time, so rows are searched with the
        // same names the panel layouts use.
        return ((TextView) row.findViewById(ResourceHelper.getId(a, id))).getText().toString();
    }

    private View child(View row, String id) {
        return row.findViewById(ResourceHelper.getId(a, id));
    }

    private String clip() {
        return ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    /** The game opens the centre; the counts are fetched for the player, so the tabs open lists. */
    @Test
    public void centreFetchesCountsAndItsPackListCopiesClaimsAndExchanges() {
        login("wf-pack");
        PayFeatureView.getInstance().showFeatureView(a);
        // Counts arrive from another thread, so the test waits on the pack count. Once it is 4,
        // the voucher count (4) and the activity count (2) from the same response can be read
        // directly.
        waitUntil(() -> ExchangeStats.getInstance().getPackCount() == 4);
        assertEquals(4, ExchangeStats.getInstance().getVoucherCount());
        assertEquals(2, ExchangeStats.getInstance().getActivityCount());
        // The first count request must carry the SDK's app key and the logged-in player's uuid
        // "wf-pack".
        assertEquals(APP_KEY + " wf-pack", server.requests(COUNTS).get(0).get("appKey") + " "
                + server.requests(COUNTS).get(0).get("uuid"));
        tap(view(a, "packTv"));
        // The wait needs both the list and the pack title, so it cannot pass early on a half-built
        // panel.
        waitUntil(() -> view(a, "receivedLayout") != null && "礼包".equals(text(a, "titleTv")));
        View starter = row("receivedLayout", 0);
        child(starter, "copyBtn").performClick();
        assertEquals("STARTER2024", clip());
        assertEquals("兑换码已复制", ShadowToast.getTextOfLatestToast());
        // The three available rows show one condition each, in the stub data's order: free, a
        // price and a points cost.
        assertEquals("免费 ¥6 200积分", text(row("availableLayout", 0), "packConditionTv") + " "
                + text(row("availableLayout", 1), "packConditionTv") + " "
                + text(row("availableLayout", 2), "packConditionTv"));

        View daily = row("availableLayout", 0);
        tap(child(daily, "packGetBtn"));
        // The code text reaching 10 characters marks the claim as answered; the button must then
        // read as claimed.
        waitUntil(() -> text(daily, "codeTv").length() == 10);
        assertEquals("已领取", text(daily, "packGetBtn"));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        child(daily, "copyBtn").performClick();
        assertEquals(text(daily, "codeTv"), clip());

        tap(child(row("availableLayout", 1), "packGetBtn"));
        // Tapping a paid pack replaces the list with the exchange view, so the received section is
        // no longer found.
        assertNull(view(a, "receivedLayout"));
        assertEquals("兑换礼包 ¥6 Deluxe pack", text(a, "titleTv") + " " + text(a, "contentTv") + " "
                + text(a, "packNameTv"));
        tap(view(a, "exchangeBtn"));
        // Waits for the exchange view to close and the list to come back.
        waitUntil(() -> view(a, "exchangeBtn") == null && view(a, "receivedLayout") != null);
        // The exchanged pack is expected at the top of the received list, with its own
        // 10-character code.
        View deluxe = row("receivedLayout", 0);
        assertEquals("Deluxe pack", text(deluxe, "packNameTv"));
        assertEquals(10, text(deluxe, "codeTv").length());
        assertEquals("Points pack", text(row("availableLayout", 1), "packNameTv"));
        // The child count minus the header is 2, so the exchanged pack has left the available list
        // and Points pack has moved up to row 1.
        assertEquals(2, ((ViewGroup) view(a, "availableLayout")).getChildCount() - 1);
        assertEquals("已领取", text(row("availableLayout", 0), "packGetBtn")); // the free one claimed above

        // then a paid voucher in the same exchange view shows the voucher's card
        view(a, "closeIv").performClick();
        tap(view(a, "voucherTv"));
        waitUntil(() -> view(a, "lockedLayout") != null && "代金券".equals(text(a, "titleTv")));
        // Row 1 of the voucher list is a paid voucher. It opens the same exchange view with
        // voucherLayout shown and packLayout GONE.
        tap(child(row("availableLayout", 1), "voucherGetBtn"));
        assertEquals(View.VISIBLE, view(a, "voucherLayout").getVisibility());
        assertEquals(View.GONE, view(a, "packLayout").getVisibility());
        assertEquals("兑换", text(a, "exchangeBtn"));
    }

    /** Opened again from a new screen after the first has finished, the centre shows all there. */
    @Test
    public void centreOpenedFromANewScreenShowsItsViewsOverIt() {
        login("wf-screens");
        // Runs twice; the second pass opens the centre from a new activity after the first
        // activity has finished.
        for (int pass = 0; pass < 2; pass++) {
            PayFeatureView.getInstance().showFeatureView(a);
            waitUntil(() -> ExchangeStats.getInstance().getPackCount() == 4);
            tap(view(a, "packTv"));
            waitUntil(() -> view(a, "receivedLayout") != null && "礼包".equals(text(a, "titleTv")));
            // Each view's context must be the current activity, so the second pass proves the
            // views are built over the new screen and not the finished one.
            assertSame(a, view(a, "packTv").getContext());
            assertSame(a, view(a, "receivedLayout").getContext());
            tap(child(row("availableLayout", 1), "packGetBtn"));
            assertSame(a, view(a, "exchangeBtn").getContext());
            closeShownViews(); // the windows go with the finished screen
            a.finish();
            a = resumedActivity();
        }
    }

    @Test
    public void voucherListClaimsFreeExchangesPaidAndShowsLocked() {
        login("wf-voucher");
        // Opened straight as the panel; the wait on the voucher title and lockedLayout shows that
        // true leads to the voucher list.
        WelfarePanel.getInstance().show(a, true);
        waitUntil(() -> view(a, "lockedLayout") != null && "代金券".equals(text(a, "titleTv")));
        View received = row("receivedLayout", 0);
        assertEquals("¥2 满10元可用", text(received, "voucherAmountTv") + " " + text(received, "voucherConditionTv"));
        // Received and locked rows hide their claim controls, and only the locked row shows
        // lockedIv.
        assertEquals(View.GONE, child(received, "voucherGetLayout").getVisibility());
        View locked = row("lockedLayout", 0);
        assertEquals(View.VISIBLE, child(locked, "lockedIv").getVisibility());
        assertEquals(View.GONE, child(locked, "voucherGetLayout").getVisibility());

        View free = row("availableLayout", 0);
        assertEquals("¥5 满30元可用 免费", text(free, "voucherAmountTv") + " " + text(free, "voucherConditionTv")
                + " " + text(free, "voucherContentTv"));
        tap(child(free, "voucherGetBtn"));
        waitUntil(() -> "已领取".equals(text(free, "voucherGetBtn")));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());

        tap(child(row("availableLayout", 1), "voucherGetBtn"));
        assertEquals("兑换代金券 100积分 ¥1 无门槛", text(a, "titleTv") + " " + text(a, "contentTv") + " "
                + text(a, "voucherAmountTv") + " " + text(a, "voucherConditionTv"));
        tap(view(a, "exchangeBtn"));
        waitUntil(() -> view(a, "exchangeBtn") == null && view(a, "lockedLayout") != null);
        assertEquals("1 yuan, no threshold", text(row("receivedLayout", 0), "voucherNameTv"));
        // The last bindVoucher call is the one the exchange made, so its prop id and uuid tie the
        // exchange to voucher C300 and the logged-in player.
        List<Map<String, String>> binds = server.requests("apiserv/api/intermodal/gift/bindVoucher");
        Map<String, String> bind = binds.get(binds.size() - 1);
        assertEquals("C300 wf-voucher", bind.get("propId") + " " + bind.get("uuid"));
    }

    @Test
    public void campaignsShowTheirImagesAndJumpToTheHost() {
        // No login here: campaigns are expected to load and jump without a player.
        WelfareCampaignView.getInstance().show(a);
        waitUntil(() -> view(a, "activityLayout") != null);
        ViewGroup list = (ViewGroup) view(a, "activityLayout");
        View spring = list.getChildAt(0);
        assertEquals("Spring festival", text(spring, "contentTv"));
        assertEquals("Guild war", text(list.getChildAt(1), "contentTv"));
        // Banner images load asynchronously, so the test waits until both rows have a drawable.
        waitUntil(() -> ((ImageView) child(spring, "bannerIv")).getDrawable() != null
                && ((ImageView) child(list.getChildAt(1), "bannerIv")).getDrawable() != null);

        spring.performClick();
        // The click must start the host's entry activity. Its "_metaMsg_content" extra is a URI
        // whose type parameter is "1" and whose extra parameter is the campaign page address.
        Intent jump = shadowOf(a).getNextStartedActivity();
        assertEquals("com.meta.box.sdk.entry.MetaEntryActivity", jump.getComponent().getClassName());
        Uri content = Uri.parse(jump.getStringExtra("_metaMsg_content"));
        assertEquals("1", content.getQueryParameter("type"));
        assertEquals("http://127.0.0.1:18080/static/campaign/spring.html", content.getQueryParameter("extra"));
        // After the jump the campaign view must be closed.
        assertNull(view(a, "activityLayout"));
    }
}
