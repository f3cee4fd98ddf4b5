package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.lifecycle.LifecycleMonitor;
import app.lifecycle.LoggingLifecycleCallbacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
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
        LoggingLifecycleCallbacks callback = new LoggingLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                seen.add("resumed " + activity.hashCode());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                seen.add("paused " + activity.hashCode());
            }
        };
        monitor.addCallback(callback);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first.get(), monitor.getCurrentActivity());
        first.pause();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(second, monitor.getCurrentActivity());
        assertEquals(List.of("resumed " + first.get().hashCode(), "paused " + first.get().hashCode(),
                "resumed " + second.hashCode()), seen);

        monitor.removeCallback(callback);
        first.resume();
        assertSame(first.get(), monitor.getCurrentActivity());
        assertEquals(3, seen.size());
    }

    @Test
    public void pauseReportsThePlayTimeSinceResume() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        game.pause();
        waitUntil(() -> playTimes().size() == 1);
        assertEquals("90", playTimes().get(0).get("play_time"));
        assertEquals(APP_KEY, playTimes().get(0).get("appKey"));
    }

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
