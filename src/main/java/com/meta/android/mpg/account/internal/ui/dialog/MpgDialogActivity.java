/*
 * Hosts the login and real-name prompts. The static show methods start this activity with a type
 * extra and install the caller's listener in DialogResultNotifier. handleIntent then builds the
 * matching dialog over the layout set in onCreate, and any unknown type closes the activity at
 * once.
 */
package com.meta.android.mpg.account.internal.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.intermodal.util.Logger;

import com.meta.android.mpg.foundation.internal.ResourceHelper;

public class MpgDialogActivity extends Activity {

    private static final String TAG = MpgDialogActivity.class.getSimpleName();

    public static void showLoginDialog(Context context,
                                       DialogActionListener listener) {
        if (context != null) {
            Intent intent = new Intent(context, MpgDialogActivity.class);
            intent.putExtra("extra_int_type",
                    11);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);

            // This replaces any earlier listener, so only the most recent caller receives results.
            DialogResultNotifier.getInstance().setListener(listener);
        }
    }

    private void handleIntent(Intent intent) {
        int type = intent.getIntExtra("extra_int_type", 0);
        // The show methods here never put a reason, so it is 0 unless another sender supplies one.
        int reason = intent.getIntExtra("extra_int_reason", 0);
        Dialog dialog = null;
        switch (type) {
            case 11:
                dialog = new LoginDialog(this, reason);
                break;
            case 4:
                Logger.debug(TAG, "showRealNameHint");
                dialog = new RealNameAuthDialog(this, reason);
                break;
            default:
                Logger.debug(TAG, "do nothing");
                finish();
                break;
        }

        if (dialog != null) {
            dialog.show();
        }
    }


    public static void showRealNameDialog(Context context,
                                          DialogActionListener listener) {
        if (context != null) {
            Intent intent = new Intent(context, MpgDialogActivity.class);
            intent.putExtra("extra_int_type",
                    4);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);

            DialogResultNotifier.getInstance().setListener(listener);
        }
    }

    /**
     * Left empty so the back key does nothing and the prompt closes through its buttons.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getLayoutId(this,
                "mpg_account_activity_dialog"));

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
}
