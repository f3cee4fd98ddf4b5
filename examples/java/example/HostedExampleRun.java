package example;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Runs the example game inside the MetaApp container stand-in (stubs/host): login and pay go
 * through the host's broadcasts, and the host's pay is cancelled, its default. Presses each job
 * that answers without the player (all but the real-name screen) and prints its result line. The
 * default test run leaves it out; the README starts it by name.
 */
@Config(application = HostedExampleApplication.class, sdk = 35)
public class HostedExampleRun extends ExampleRun {

    @Override
    @Test
    public void run() {
        openGame();
        for (int job : new int[] {0, 1, 2, 4, 5}) {
            click(job);
            report(job);
        }
    }
}
