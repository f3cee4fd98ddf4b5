/*
 * Base for prompts drawn inside the hosting activity's own layout rather than in a separate
 * window. show looks up the views by resource name in that activity, sizes the warn layout and
 * rounds the panel background, then calls the subclass's setupContent to fill texts and wire
 * buttons. Clicks are reported through reportResult or handleButtonClick. Results reach the
 * singleton DialogResultNotifier either directly or, inside the channel, as a broadcast, with a
 * local fallback when sending fails.
 */
package com.meta.android.mpg.account.internal.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import app.intermodal.context.SdkContext;
import app.intermodal.util.Logger;
import app.intermodal.util.ScreenUtils;
import core.sdk.android.game.base.util.UiUtils;

import com.meta.android.mpg.account.internal.ui.activity.MpgWebActivity;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.internal.channel.HostFacadeProvider;
import com.meta.android.mpg.foundation.internal.channel.HostModuleProvider;

abstract class BaseRealNameDialog implements Dialog {

    private static final String TAG = "a4Dgsas";

    /**
     * These view fields are null until show runs, so subclass code that touches them must be
     * reached from setupContent.
     */
    protected TextView detailView;
    protected TextView leftButton;
    protected FrameLayout realNameLayout;
    protected TextView rightButton;
    protected Space space;
    protected TextView contentView;
    protected LinearLayout contentLayout;
    protected LinearLayout warnLayout;
    protected LinearLayout hintLayout;

    protected final Activity activity;
    /**
     * type identifies the dialog kind and is sent with every result; reason is passed back
     * unchanged to the listener.
     */
    protected int type;
    protected int reason;

    public BaseRealNameDialog(Activity activity, int type, int reason) {
        this.activity = activity;
        this.type = type;
        this.reason = reason;
    }


    /**
     * Takes the smaller of 280 dp and 80% of the screen width. If 280 dp comes to 840 px on a 1080
     * px wide screen, 80% is 864 and the width is 840; on a 720 px screen 80% is 576, which wins.
     */
    private int getDialogWidth() {
        int dialogMaxWidth = ScreenUtils.dpToPx(activity, 280.0F);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int maxWidth = (int) (screenWidth * 0.8f);
        return Math.min(dialogMaxWidth, maxWidth);
    }

    /**
     * 发送按钮点击消息
     */
    private void sendButtonClickBroadcast(int btnPos, int reason) {
        // The broadcast carries the dialog type, button position, reason, this app's package and
        // the channel package. If the host module reports that it could not send it, the result is
        // delivered locally through reportResult instead, so the listener still gets an answer.
        Intent intent = new Intent("com.meta.sdk.BUTTON_CLICK");
        intent.putExtra("extra_int_type", type);
        intent.putExtra("extra_int_btn_pos", btnPos);
        intent.putExtra("extra_int_reason", reason);
        intent.putExtra("extra_string_pkg_name",
                SdkContext.getInstance().getPackageName());
        intent.putExtra("extra_string_current_pkg",
                HostFacadeProvider.getFacade().getChannelPackage());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Logger.debug(TAG, "sendBtnClickBroadcast:" + type, btnPos, reason,
                SdkContext.getInstance().getPackageName(),
                HostFacadeProvider.getFacade().getChannelPackage());
        if (!HostModuleProvider.getModule().sendBroadcast(intent)) {
            reportResult(btnPos, reason);
        }
    }

    @Override
    public void show() {
        TextView nameTitle = activity.findViewById(ResourceHelper.getId
                (activity, "tvRealNameTitle"));
        rightButton = activity.findViewById(ResourceHelper
                .getId(activity, "tvRealNameRight"));
        leftButton = activity.findViewById(ResourceHelper
                .getId(activity, "tvRealNameLeft"));
        TextView hintFirst = activity.findViewById(ResourceHelper.getId
                (activity, "tvRealNameHintFirst"));
        TextView hintSecond = activity.findViewById(ResourceHelper.getId
                (activity, "tvRealNameHintSecond"));
        TextView hintThird = activity.findViewById(ResourceHelper.getId
                (activity, "tvRealNameHintThird"));
        TextView hintFourth = activity.findViewById(ResourceHelper.getId
                (activity, "tvRealNameHintFourth"));
        contentView = activity.findViewById(ResourceHelper.getId(activity,
                "tvRealNameContent"));
        detailView = activity.findViewById(ResourceHelper.getId(activity,
                "tvRealNameDetail"));
        space = activity.findViewById(ResourceHelper.getId(activity,
                "sRealNameSpace"));

        warnLayout = activity.findViewById(ResourceHelper.getId(activity,
                "layoutWarn"));
        realNameLayout = activity.findViewById(ResourceHelper.getId
                (activity, "flRealNameLayout"));

        contentLayout = activity.findViewById(ResourceHelper.getId(activity,
                "llRealNameContent"));
        hintLayout = activity.findViewById(ResourceHelper.getId(activity,
                "llRealNameHint"));

        warnLayout.setLayoutParams(new FrameLayout.
                LayoutParams(getDialogWidth(), FrameLayout.LayoutParams.WRAP_CONTENT));
        realNameLayout.setBackground(UiUtils.createRoundDrawable(ScreenUtils.dpToPx(activity,
                20.0F), Color.WHITE));
        // Runs last because subclasses fill the views located above.
        setupContent();

    }

    /**
     * Inside the channel the click leaves as a broadcast; outside it goes straight to the local
     * listener.
     */
    protected void handleButtonClick(int btnPos, int reason) {
        if (HostFacadeProvider.getFacade().isInsideChannel()) {
            sendButtonClickBroadcast(btnPos, reason);
        } else {
            reportResult(btnPos, reason);
        }
    }

    /**
     * The visibility and highlight colour apply on every call, but the clickable text is built
     * only when both resource names are non-empty, so empty names keep the view's existing text.
     * Clicking the link opens the web page under the notice title and reports button position 3
     * with reason 0.
     */
    protected void setDetail(int visibility, String text, String link,
                             int linkColor) {
        detailView.setVisibility(visibility);

        detailView.setHighlightColor(linkColor);
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(link)) {
            CharSequence spannable = UiUtils
                    .createLinkText(ResourceHelper
                                    .getString(activity, text), ResourceHelper.getString(activity,
                            link),
                            new UiUtils.OnLinkClickListener() {

                                @Override
                                public void onLinkClick(View view) {
                                    MpgWebActivity.start(activity,
                                            "http://cdn.game-portal.example/app/userAgreement/certification.html",
                                            ResourceHelper.getString(activity, "mpg_real_name_notice"));
                                    handleButtonClick(3, 0);
                                }
                            });
            detailView.setText(spannable);
            detailView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Each non-empty argument is a string resource name resolved at display time, and an empty
     * name keeps the text from the layout. The two visibilities are always applied.
     */
    protected void bindContent(String title, String rightText, String leftText,
                               int leftVisibility, int spaceVisibility) {
        if (!TextUtils.isEmpty(title)) {
            contentView.setText(ResourceHelper.getString(activity, title));
        }

        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(ResourceHelper.getString(activity, rightText));
        }

        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(ResourceHelper.getString(activity, leftText));
        }

        leftButton.setVisibility(leftVisibility);
        space.setVisibility(spaceVisibility);
    }

    protected abstract void setupContent();

    protected void finishDialogActivity() {
        if (activity == null) {
            return;
        }

        // On API 21 and later the task is also removed from the recent apps list; older versions
        // only finish the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.finishAndRemoveTask();
        } else {
            activity.finish();
        }
    }

    /**
     * Gives the left button a light grey and the right button an orange rounded background, both
     * with a 20 dp corner radius.
     */
    protected void applyButtonStyles() {
        leftButton.setBackground(UiUtils.createRoundDrawable(ScreenUtils.dpToPx(activity,
                20.0F), Color.parseColor("#EEEEEE")));
        rightButton.setBackground(UiUtils.createRoundDrawable(ScreenUtils.dpToPx(activity,
                20.0F), Color.parseColor("#FF9500")));
    }

    /**
     * Sends the result through the shared notifier, tagged with this dialog's type; nothing
     * happens if no listener is set.
     */
    protected void reportResult(int btnPos, int reason) {
        DialogResultNotifier.getInstance().notifyResult(type, btnPos, reason);
    }
}
