/*
 * Covers three server-driven gates: the upgrade view that halts a login, the maintenance status
 * request with its dialog, and the periodic SystemMaintenanceService. The stub server's state is
 * switched with setNeedUpgrade and setMaintenance, and reset in finally blocks so later tests see
 * a normal server. A listener added through listen() counts server-stop notices and confirmations
 * in received and confirmed. Views are found through the inherited shown(), and the service's
 * scheduling is read from the application's started and stopped service intents.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import app.account.AccountFacade;
import app.account.api.MaintenanceManager;

import com.meta.android.mpg.account.callback.ServerStatusListener;
import com.meta.android.mpg.account.internal.ui.maintenance.SystemMaintenanceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** The upgrade check of the login, the maintenance check, dialog and service. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceUpgradeTest extends LoginTestSupport {

    /**
     * Counts onReceiveServerStop calls from the listener added by listen().
     */
    private final AtomicInteger received = new AtomicInteger();
    /**
     * Counts onConfirmServerStop calls, which come from tapping the dialog's button.
     */
    private final AtomicInteger confirmed = new AtomicInteger();
    private final MaintenanceManager maintenance = AccountFacade.getMaintenanceManager();

    private void listen() {
        maintenance.addServerStatusListener(new ServerStatusListener() {
            @Override
            public void onReceiveServerStop() {
                received.incrementAndGet();
            }

            @Override
            public void onConfirmServerStop() {
                confirmed.incrementAndGet();
            }
        });
    }

    /**
     * Trimmed so whitespace around the rendered text does not affect the comparisons.
     */
    private String shownText(String id) {
        return ((TextView) shown(id)).getText().toString().trim();
    }

    @Test
    public void upgradeShowsViewOpensDownloadAndStopsLogin() {
        String url = "http://127.0.0.1:18080/download/game-2.apk";
        // The download URL handed to the upgrade view is expected back unchanged in the view
        // intent.
        server.setNeedUpgrade(true, url);
        try {
            Result r = login();
            run(() -> shown("downloadBtn") != null);
            shown("downloadBtn").performClick();
            // The download tap is expected to start an ACTION_VIEW activity whose data is that
            // URL.
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(url, page.getDataString());
            // After another second the login has neither succeeded nor failed and no phone panel
            // is shown, so the upgrade view has stopped the login.
            advance(1000);
            assertFalse(r.done());
            assertNull(shown("phoneEt"));
        } finally {
            // Resets the upgrade flag so later logins against the shared server proceed normally.
            server.setNeedUpgrade(false, null);
        }
    }

    @Test
    public void statusRequestShowsDialogAndConfirmTellsListener() {
        listen();
        AtomicInteger state = new AtomicInteger(-1);
        // The content is given as HTML, and the dialog is expected to show only its text: "Back at
        // 10:00".
        server.setMaintenance("Maintenance", "<p>Back at <b>10:00</b></p>");
        try {
            // state starts at -1, so the wait can tell no answer yet from an answer of off (0) or
            // on (1).
            maintenance.requestMaintenanceStatus(false, on -> state.set(on ? 1 : 0));
            waitUntil(() -> state.get() == 1);
            assertEquals("Maintenance", shownText("maintainTitleTv"));
            assertEquals("Back at 10:00", shownText("maintainContentTv"));
            // A status showing maintenance notifies the listener once, and the button tap confirms
            // once.
            assertEquals(1, received.get());
            shown("maintainBtn").performClick();
            assertEquals(1, confirmed.get());
        } finally {
            server.clearMaintenance();
        }
        // With maintenance cleared, the same request reports off.
        maintenance.requestMaintenanceStatus(false, on -> state.set(on ? 1 : 0));
        waitUntil(() -> state.get() == 0);
        // dismiss removes the dialog so no maintenance view stays over the activity.
        maintenance.dismiss();
        assertNull(shown("maintainTitleTv"));
    }

    @Test
    public void periodicServiceChecksStatusAndShowsDialog() {
        listen();
        Application app = RuntimeEnvironment.getApplication();
        // the start schedules the next check through the service
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        // The "time" extra is the delay before the next check; it is expected to be at least 10
        // minutes and under 12 minutes (600000 to 719999 ms).
        long delay = start.getLongExtra("time", 0);
        assertTrue(delay >= 600000 && delay < 720000);

        server.setMaintenance("Maintenance", "Back soon");
        try {
            // Runs the service's start command directly with the scheduled intent; with the server
            // in maintenance this marks the manager as in maintenance.
            Robolectric.buildService(SystemMaintenanceService.class, start).create().startCommand(0, 1);
            assertTrue(maintenance.isInMaintenance());
            // The dialog only appears after the simulated clock has passed the scheduled delay.
            advance(delay);
            waitUntil(() -> shown("maintainTitleTv") != null);
            assertEquals("Back soon", shownText("maintainContentTv"));
            assertEquals(1, received.get());
            // After its check, the service stops itself.
            assertEquals(SystemMaintenanceService.class.getName(),
                    shadowOf(app).getNextStoppedService().getComponent().getClassName());

            // while the server is down the next check comes sooner
            maintenance.setServiceRunning(true);
            waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
            delay = shadowOf(app).getNextStartedService().getLongExtra("time", 0);
            // The shorter interval is expected to be at least 5 s and under 125 s.
            assertTrue(delay >= 5000 && delay < 125000);
            // Turning the service flag off stops the service again.
            maintenance.setServiceRunning(false);
            assertEquals(SystemMaintenanceService.class.getName(),
                    shadowOf(app).getNextStoppedService().getComponent().getClassName());
        } finally {
            server.clearMaintenance();
            // Dismissed as well, so the dialog shown during this test does not carry over.
            maintenance.dismiss();
        }
    }
}
