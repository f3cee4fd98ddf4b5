/*
 * Real-name verification prompt of type 4. It shows the auth title, a visible detail line whose
 * notice link opens the web page, and two buttons that report positions 1 and 2 and then close the
 * dialog activity.
 */
package com.meta.android.mpg.account.internal.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * 实名认证
 */

class RealNameAuthDialog extends BaseRealNameDialog {

    public RealNameAuthDialog(Activity activity, int reason) {
        super(activity, 4, reason);
    }

    @Override
    protected void setupContent() {
        contentLayout.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.GONE);

        bindContent("mpg_title_hint_auth",
                "mpg_btn_perfect_auth", "mpg_btn_other_game",
                View.VISIBLE, View.VISIBLE);

        setDetail(View.VISIBLE,
                "mpg_activity_detail",
                "mpg_real_name_notice",
                Color.TRANSPARENT);
        applyButtonStyles();

        // Neither button opens a verification page; both only report and close, leaving the
        // reaction to the listener.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportResult(1, reason);
                finishDialogActivity();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportResult(2, reason);
                finishDialogActivity();
            }
        });
    }

}
