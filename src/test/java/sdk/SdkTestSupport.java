package sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.meta.android.mpg.initialize.InitManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.ApiStubServer;

/**
 * Shared set-up of the SDK tests: the stub API server on the shipped address, the SDK's start and
 * a wait that runs the main looper while requests are answered on other threads.
 */
public abstract class SdkTestSupport {

    public static final String APP_KEY = "test-app-key";

    protected static ApiStubServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiStubServer.start(ApiStubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The game's start, as the example application makes it. */
    protected static void startSdk() {
        InitManager.getInstance().init(RuntimeEnvironment.getApplication(), APP_KEY);
    }

    protected static Activity resumedActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
