package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.ApiStubServer;

/**
 * Runs the example game against the stub API server: clicks each job's button, acts as the
 * player where the SDK shows a screen, and prints each job's result line. The default test run
 * leaves it out; the README starts it by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class, sdk = 35)
public class ExampleRun {

    private static ApiStubServer server;
    private ExampleActivity activity;
    private ViewGroup jobs;

    @BeforeClass
    public static void startServer() {
        server = ApiStubServer.start(ApiStubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void run() {
        openGame();

        // Login: the player types a phone and its code into the login panel.
        click(0);
        waitFor(() -> sdkView("phoneEt") != null);
        ((TextView) sdkView("phoneEt")).setText("13800000001");
        ((TextView) sdkView("codeEt")).setText("111111");
        sdkView("enterBtn").performClick();
        report(0);

        // Pay: WeChat is on the phone; the player pays there, so the server learns the order is paid.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weixin);
        click(1);
        waitFor(() -> sdkView("payTv") != null);
        sdkView("payLayout").performClick();
        waitFor(() -> {
            for (Map<String, String> order : server.requests("apiserv/order/v1/compat/generate/sign")) {
                server.markPaid(order.get("cpOrderId"));
            }
            return !result(1).isEmpty();
        });
        report(1);

        click(2);
        report(2);

        // Real-name screen: the system opens the screen the SDK asked for; the player goes back.
        click(3);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || !result(3).isEmpty());
        Intent screen = shadowOf(activity).getNextStartedActivity();
        if (screen != null) {
            Activity realName = open(screen);
            realName.findViewById(id("ibBack")).performClick();
        }
        report(3);

        click(4);
        report(4);

        click(5);
        report(5);
    }

    /** Opens the game's screen and finds its job buttons. */
    protected void openGame() {
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        jobs = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    protected void click(int job) {
        jobs.getChildAt(job * 2).performClick();
    }

    private String result(int job) {
        return ((TextView) jobs.getChildAt(job * 2 + 1)).getText().toString();
    }

    /** Waits (at most 10 s) for the job's result line and prints it. */
    protected void report(int job) {
        waitFor(() -> !result(job).isEmpty());
        String label = ((TextView) jobs.getChildAt(job * 2)).getText().toString();
        System.out.println(result(job).isEmpty() ? label + ": no reply" : result(job));
    }

    /** Runs the main looper, with short real pauses for the server's replies, until done or 10 s. */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The view with that id in the windows the SDK shows over the activity, or null. */
    private View sdkView(String name) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            View view = root.findViewById(id(name));
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
