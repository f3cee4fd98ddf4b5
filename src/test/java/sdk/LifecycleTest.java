/*
 * Checks LifecycleMonitor's tracking of activities and the play time report. The first test builds
 * activities one after another and expects the monitor to point at the newest one. It also expects
 * each resume to reach a registered callback until the callback is removed. The second test
 * resumes an activity, waits a second, pauses it, and reads play_time from the event reports on
 * the stub server.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.lifecycle.LifecycleMonitor;
import app.lifecycle.LoggingLifecycleCallbacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest extends SdkTestSupport {

    @Before
    public void start() {
        startSdk();
    }

    @Test
    public void monitorTracksTheCurrentActivityAndTellsItsCallbacks() {
        LifecycleMonitor monitor = LifecycleMonitor.getInstance();
        List<String> seen = new ArrayList<>();
        // Only onActivityResumed is overridden, so only resumes are recorded.
        LoggingLifecycleCallbacks callback = new LoggingLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                seen.add("resumed " + activity.hashCode());
            }
        };
        monitor.addCallback(callback);
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(first, monitor.getCurrentActivity());
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(second, monitor.getCurrentActivity());
        // Resumes arrive in order, and hashCode tells the activities apart in the strings.
        assertEquals(List.of("resumed " + first.hashCode(), "resumed " + second.hashCode()), seen);

        // After removal the monitor still tracks the third activity, but the recorded list stays
        // at two entries.
        monitor.removeCallback(callback);
        Activity third = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(third, monitor.getCurrentActivity());
        assertEquals(2, seen.size());
    }

    @Test
    public void pauseReportsThePlayTimeSinceResumeInSeconds() throws InterruptedException {
        // Whole seconds are read before setup and after pause. This bounds the reported time to at
        // least 1 and at most after minus before, for example 2 when the sleep crosses two second
        // boundaries.
        long before = System.currentTimeMillis() / 1000;
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Thread.sleep(1000); // the SDK counts whole seconds of the wall clock
        game.pause();
        long after = System.currentTimeMillis() / 1000;
        waitUntil(() -> playTimes().size() == 1);
        long played = Long.parseLong(playTimes().get(0).get("play_time"));
        assertTrue(played >= 1 && played <= after - before);
        assertEquals(APP_KEY, playTimes().get(0).get("appKey"));
    }

    /**
     * Returns only the play time reports, picked out by their event field, in the order the server
     * received them.
     */
    private static List<Map<String, String>> playTimes() {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : server.requests("apiserv/event/report")) {
            if ("event_intermodal_sdk_play_time".equals(r.get("event"))) {
                found.add(r);
            }
        }
        return found;
    }
}
