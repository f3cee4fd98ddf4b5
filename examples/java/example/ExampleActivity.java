/*
 * Builds a scrolling vertical list with one button per SDK call and a text line under each button;
 * a click runs that job, and the job writes what its callback returned into its own line. The
 * order of the addJob calls fixes the child positions, so job n's button is child 2n and its
 * result line is child 2n+1. The login, pay and real-name jobs report asynchronously through
 * callbacks. The welfare job writes its line straight after the call.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.account.AccountFacade;
import app.account.api.RealNameManager;
import app.pay.view.PayFeatureView;
import app.payment.flow.PayManager;

import com.meta.android.mpg.account.callback.LoginStateCallback;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.payment.model.PayInfo;

/**
 * The game's screen: one button per SDK job, each followed by a line showing what its callback
 * returned.
 */
public class ExampleActivity extends Activity {

    /**
     * Holds the button and result-line pairs in the order they were added; it must exist before
     * any addJob call, because addJob appends to it.
     */
    private LinearLayout jobs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jobs = new LinearLayout(this);
        jobs.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(jobs);
        setContentView(scroll);

        // On success the job's line shows the uid and the user name; on failure it shows the code
        // and the message.
        addJob("Login", out -> AccountFacade.getAccountManager().login(this, new LoginStateCallback() {
            @Override
            public void loginSuccess(String uid, String sid, String userName, String userIcon) {
                out.setText("Login: uid " + uid + ", name " + userName);
            }

            @Override
            public void loginFail(int code, String msg) {
                out.setText("Login: code " + code + ", " + msg);
            }
        }, null));

        addJob("Pay", out -> {
            PayInfo info = new PayInfo();
            info.setProductName("100 gems");
            info.setProductCode("gems_100");
            info.setProductCount(1);
            info.setPrice(600);
            // The order id carries the current time in milliseconds, so presses made in different
            // milliseconds send different ids, such as "example-" followed by the millis.
            info.setCpOrderId("example-" + System.currentTimeMillis());
            info.setCpExtra("example");
            PayManager.getInstance().pay(this, info, (code, msg) -> out.setText("Pay: code " + code + ", " + msg));
        });

        addJob("Welfare centre", out -> {
            // No callback is involved here, so the line reads "shown" as soon as showFeatureView
            // returns without throwing.
            PayFeatureView.getInstance().showFeatureView(this);
            out.setText("Welfare centre: shown");
        });

        // Fetched once and captured by both real-name jobs below; describe fetches the manager
        // again on its own.
        RealNameManager realName = AccountFacade.getRealNameManager();
        addJob("Real-name screen", out -> realName.showRealNameAuth(this, true,
                result -> out.setText("Real-name screen: " + describe(result))));

        addJob("Real-name check", out -> realName.checkRealName(false,
                result -> out.setText("Real-name check: " + describe(result))));

        // The boolean reply is turned into text: true becomes "in maintenance" and false becomes
        // "running".
        addJob("Maintenance status", out -> AccountFacade.getMaintenanceManager().requestMaintenanceStatus(false,
                inMaintenance -> out.setText("Maintenance status: " + (inMaintenance ? "in maintenance" : "running"))));
    }

    /**
     * The work behind one button, given the text line that should receive its result.
     */
    private interface Job {
        void run(TextView out);
    }

    /**
     * Adds the button and then its line, so each pair stays next to each other; the click listener
     * captures that particular line.
     */
    private void addJob(String label, Job job) {
        Button button = new Button(this);
        button.setText(label);
        TextView out = new TextView(this);
        button.setOnClickListener((View v) -> job.run(out));
        jobs.addView(button);
        jobs.addView(out);
    }

    /**
     * Shows the return code, the message and whether the real-name manager judges this result
     * verified.
     */
    private static String describe(RealNameResult result) {
        return "code " + result.getReturnCode() + ", " + result.getReturnMsg() + ", verified "
                + AccountFacade.getRealNameManager().isRealNameVerified(result);
    }
}
