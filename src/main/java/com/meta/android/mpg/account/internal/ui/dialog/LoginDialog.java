/*
 * Login prompt of type 11, with the quit text on the left button and the login text on the right.
 * It hides the hint section and the detail line.
 */
package com.meta.android.mpg.account.internal.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.meta.android.mpg.foundation.internal.channel.HostModuleProvider;

class LoginDialog extends BaseRealNameDialog {


    public LoginDialog(Activity activity, int reason) {
        super(activity, 11, reason);
    }

    @Override
    protected void setupContent() {
        contentLayout.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.GONE);

        bindContent("mpg_title_not_login_meta",
                "mpg_btn_login", "mpg_btn_quit",
                View.VISIBLE, View.VISIBLE);
        setDetail(View.GONE,
                "",
                "",
                Color.TRANSPARENT);
        applyButtonStyles();

        // Sends the user to the host's home screen, then reports position 1 and closes the dialog
        // activity. Both buttons report directly rather than through handleButtonClick, so no
        // broadcast is sent.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HostModuleProvider.getModule().goHome();
                reportResult(1, reason);
                finishDialogActivity();
            }
        });

        // Only reports position 2 and closes; what follows is up to the listener.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportResult(2, reason);
                finishDialogActivity();
            }
        });
    }
}
