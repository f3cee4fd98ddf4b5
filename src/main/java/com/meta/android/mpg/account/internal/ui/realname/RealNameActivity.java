/*
 * Screen where the user enters a name and ID number for real-name verification and gets the
 * outcome through a static callback. The verify button validates the input and opens a confirm
 * dialog; confirming sends the values to RealNameManager. A pass shows a success dialog whose
 * confirm or dismissal finishes the screen. The back button, a failed or empty reply and the
 * success confirm each report a RealNameResult to the callback, and two links open explanation
 * pages in MpgWebActivity.
 */
package com.meta.android.mpg.account.internal.ui.realname;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.intermodal.event.SdkEvents;
import app.intermodal.util.Logger;
import app.intermodal.util.ScreenUtils;
import app.intermodal.util.ToastUtil;
import app.intermodal.dialog.BaseDialogFragment;
import app.intermodal.dialog.SimpleDialogFragment;

import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.internal.ui.activity.MpgWebActivity;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.internal.ResourceHelper;

/**
 * 通用实名认证界面
 */
public class RealNameActivity extends Activity {

    private static final String TAG = RealNameActivity.class.getSimpleName();

    /**
     * Static and shared by every instance; each start call replaces it.
     */
    private static RealNameAuthenticationCallback callback;

    public static void start(final Context context, final RealNameAuthenticationCallback callback) {
        if (context != null) {
            final Intent intent = new Intent(context, RealNameActivity.class);
            // A non-activity context has no task to join, so the new-task flag is needed to start
            // from it.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            RealNameActivity.callback = callback;
        }
    }

    /**
     * Holds the confirm dialog so its click handler can dismiss it after sending the request.
     */
    private SimpleDialogFragment dialog;

    private ImageButton backButton;
    private TextView whatIsView, knowledgeView, certifyButton;
    private EditText nameInput, numberInput;

    private void showSuccessDialog(final RealNameResult result) {
        final SimpleDialogFragment dialog = SimpleDialogFragment.newInstance();
        dialog.setLayoutRes(ResourceHelper.getLayoutId(this, "mpg_account_dialog_real_name_success"));
        // Confirming hands the passed result to the callback and closes the screen.
        dialog.setClickListener(ResourceHelper.getId(this, "tvRealNameConfirm"), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (callback != null) {
                    callback.realNameAuthenticationResult(result);
                }
                finish();
            }
        });
        dialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onViewAttached(final View view, final BaseDialogFragment dialog) {
            }

            @Override
            public void onResumed() {
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onViewDestroyed() {
            }

            @Override
            public void onDismiss(final DialogInterface dialog) {
                // Any dismissal also closes the screen, but without reporting to the callback.
                finish();
            }
        });
        dialog.setHorizontalMargin(ScreenUtils.dp2px(this, 40));
        dialog.setGravityCenter();
        // Neither taps on the dialog nor taps outside it dismiss it; the confirm button does the
        // closing.
        dialog.setDismissOnClick(false);
        dialog.setCancelOnTouchOutside(false);
        dialog.showIn(getFragmentManager());
    }

    private void showConfirmDialog(final String name, final String number) {
        final SimpleDialogFragment confirmDialog = SimpleDialogFragment.newInstance();
        confirmDialog.setLayoutRes(ResourceHelper.getLayoutId(this, "mpg_account_dialog_real_name_confirm"));
        confirmDialog.setClickListener(ResourceHelper.getId(this, "tvRealNameConfirm"), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The request is sent and the dialog is dismissed right away; the reply handler
                // checks the activity state because the reply may arrive after the screen is gone.
                RealNameManager.getInstance().verifyRealName(name, number, new RealNameAuthenticationCallback() {
                    @Override
                    public void realNameAuthenticationResult(RealNameResult result) {
                        Logger.debug(TAG, String.valueOf(result));
                        if (result != null) {
                            Logger.debug(TAG, result.getReturnCode(), result.getReturnMsg());
                            // Both 200 and 500 count as passed here. A screen left before the
                            // reply shows no dialog; the result goes straight to the callback.
                            if (result.getReturnCode() == 200
                                    || result.getReturnCode() == 500) {
                                if (isFinishing() || isDestroyed()) {
                                    if (callback != null) {
                                        callback.realNameAuthenticationResult(result);
                                    }
                                } else {
                                    showSuccessDialog(result);
                                }
                            } else {
                                // Any other return code shows a failure toast and reports code 9
                                // with the server's message; the screen stays open for another
                                // try.
                                ToastUtil.show(RealNameActivity.this, ResourceHelper.getString(RealNameActivity.this, "mpg_auth_failed"));
                                if (callback != null) {
                                    callback.realNameAuthenticationResult(new RealNameResult(9, result.getReturnMsg()));
                                }
                            }
                        } else if (callback != null) {
                            // A null reply is reported as code 6.
                            callback.realNameAuthenticationResult(new RealNameResult(6, "result is null or blank"));
                        }
                    }
                });
                // dialog is the field set to this confirm dialog once it was shown, so this closes
                // the dialog whose button was tapped.
                dialog.dismiss();
            }
        });
        // The cancel button only closes the dialog; no request is sent and nothing is reported.
        confirmDialog.addClickDismiss(ResourceHelper.getId(this, "tvRealNameCancel"));
        confirmDialog.setHorizontalMargin(ScreenUtils.dp2px(this, 40));
        confirmDialog.setGravityCenter();
        confirmDialog.showIn(getFragmentManager());
        dialog = confirmDialog;
    }

    private void bindViews() {
        backButton = findViewById(ResourceHelper.getId(this, "ibBack"));
        whatIsView = findViewById(ResourceHelper.getId(this, "tvIdentifyWhatIs"));
        knowledgeView = findViewById(ResourceHelper.getId(this, "tvIdentifyNeedKnowledge"));
        certifyButton = findViewById(ResourceHelper.getId(this, "tvStartIdentifyCertification"));
        nameInput = findViewById(ResourceHelper.getId(this, "etIdentifyRealName"));
        numberInput = findViewById(ResourceHelper.getId(this, "etIdentifyNumber"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (callback != null) {
                    // Leaving by the back button reports code 10 before finishing.
                    callback.realNameAuthenticationResult(new RealNameResult(10, "real name close"));
                }
                finish();
            }
        });

        whatIsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an explanation page in the in-app web screen, titled from a string
                // resource.
                MpgWebActivity.start(RealNameActivity.this,  "https://webcdn.portal-one.example/app/explain/certificationsteps/index.html", ResourceHelper.getString(RealNameActivity.this,"mpg_id_explain"));
            }
        });

        knowledgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MpgWebActivity.start(RealNameActivity.this, "http://webcdn.portal-two.example/app/userAgreement/sdk/certification.html", ResourceHelper.getString(RealNameActivity.this,"mpg_real_name_notice"));
            }
        });
        certifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first and the checks run in order, so only the first failing
                // rule shows a toast: both fields filled, name 2 to 15 characters, number 15 to 18
                // characters. E.g. a one-letter name with an empty number shows only the
                // missing-input message.
                final String name = nameInput.getText().toString().trim();
                final String number = numberInput.getText().toString().trim();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
                    ToastUtil.show(RealNameActivity.this, ResourceHelper.getString(RealNameActivity.this, "mpg_error_name_no_input"));
                } else if (name.length() < 2 || name.length() > 15) {
                    ToastUtil.show(RealNameActivity.this, ResourceHelper.getString(RealNameActivity.this, "mpg_error_name_too_short"));
                } else if (number.length() < 15 || number.length() > 18) {
                    ToastUtil.show(RealNameActivity.this, ResourceHelper.getString(RealNameActivity.this, "mpg_error_no_too_short"));
                } else {
                    showConfirmDialog(name, number);
                }
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(this, "mpg_account_activity_real_name"));
        bindViews();
        // Logs that the real-name screen was shown each time the activity is created.
        SdkEvents.logRealNameDialogShow();
    }
}
