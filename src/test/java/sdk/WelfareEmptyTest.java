/*
 * Stopping the stub server after login makes the welfare centre's count request fail. Each tab tap
 * then shows nullLayout with that tab's text and icon and makes the tabs unclickable. After 1.5 s
 * of looper time the layout hides and the tabs become clickable again. The finally block restarts
 * the server so the class's @AfterClass stop has a running server.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.pay.view.PayFeatureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.ApiStubServer;

/** With no counts (the count request fails) each welfare tab shows its empty state for 1.5 s. */
@RunWith(RobolectricTestRunner.class)
public class WelfareEmptyTest extends PaySupport {

    @Test
    public void tabsWithoutCountsShowTheirEmptyStates() {
        startSdk();
        login("wf-empty");
        a = resumedActivity();
        // Stopped only after login, so login can still reach the server and only the centre's
        // later count request fails.
        server.stop();
        try {
            PayFeatureView.getInstance().showFeatureView(a);
            String[] tabs = {"packTv", "voucherTv", "activityTv"};
            String[] icons = {"packNullIv", "voucherNullIv", "activityNullIv"};
            String[] texts = {"暂无礼包", "暂无代金券", "暂无活动"};
            for (int i = 0; i < 3; i++) {
                tap(view(a, tabs[i]));
                assertEquals(View.VISIBLE, view(a, "nullLayout").getVisibility());
                assertEquals(texts[i], text(a, "nullTv"));
                for (int j = 0; j < 3; j++) {
                    // Only tab i's icon is VISIBLE; the other two are INVISIBLE rather than GONE.
                    // For i = 1 the expected visibilities are INVISIBLE, VISIBLE, INVISIBLE.
                    assertEquals(i == j ? View.VISIBLE : View.INVISIBLE, view(a, icons[j]).getVisibility());
                }
                assertFalse(view(a, "packTv").isClickable());
                // Moves the paused main looper's clock forward 1500 ms, which runs the delayed
                // hide without a real wait.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
                assertEquals(View.GONE, view(a, "nullLayout").getVisibility());
                assertTrue(view(a, "activityTv").isClickable());
            }

            // closed while an empty state shows, the centre stays closed
            tap(view(a, "packTv"));
            // Dismissing while the empty state shows, then letting its delayed task run, must not
            // bring the centre back, so packTv has to be gone.
            PayFeatureView.getInstance().dismissFeatureView(a);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertNull(view(a, "packTv"));
        } finally {
            // Restarted on the same static field and default port that SdkTestSupport uses.
            server = ApiStubServer.start(ApiStubServer.DEFAULT_PORT);
        }
    }
}
