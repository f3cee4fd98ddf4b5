/*
 * Shows a login panel as a window over an activity, where the user either signs in through the
 * installed host app or enters a phone number and an SMS code. login stores the activity and
 * callbacks, then initView inflates or reuses the view tree, binds its widgets, picks the starting
 * mode and adds it to the window, and registerLifecycle starts tracking pause and resume. One
 * shared instance keeps the activity, view tree, mode and callbacks between calls, so the pause
 * and resume handlers depend on login having run first. A successful login of either kind removes
 * the window, stops lifecycle tracking and calls successCallback; failures go to loginCallback
 * with a numeric code and a message.
 */
package app.account.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.session.UserSessionProvider;
import app.intermodal.event.SdkEvents;
import app.lifecycle.LifecycleMonitor;
import app.lifecycle.LoggingLifecycleCallbacks;

import app.common.util.ClickGuard;
import app.intermodal.util.Logger;
import app.intermodal.util.ToastUtil;

import com.meta.android.mpg.account.callback.LoginStateCallback;
import com.meta.android.mpg.account.callback.MetaAppLoginCallback;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.internal.WindowManagerHelper;
import com.meta.android.mpg.foundation.internal.channel.HostFacadeProvider;
import com.meta.android.mpg.foundation.net.BaseResponse;
import com.meta.android.mpg.foundation.net.RequestCallback;

import java.util.Map;

/**
 * 登录界面：MetaApp 快捷登录或手机号验证码登录
 */
final class LoginPanel {
    /**
     * Log tag passed to the panel's own Logger calls; several other log calls here pass no tag.
     */
    private static final String TAG = "sg4s4";
    /** The flag pair added while the panel is unfocused or its host paused, and cleared after. */
    private static final int UNFOCUSED_FLAGS =
            WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

    /**
     * Activity of the latest login call; onHostPaused and onHostResumed apply window flags against
     * it and rootView.
     */
    private Activity activity;
    private LoggingLifecycleCallbacks lifecycleCallback;
    private TextWatcher phoneWatcher;
    /**
     * True while the enter button starts host-app login, false while it submits phone and code;
     * initView sets it from whether the host app is installed, and the switch button toggles it.
     */
    private boolean metaAppMode;
    /**
     * Gates the flag changes in onHostPaused and onHostResumed; the switch button sets it true on
     * moving to phone login and false when it shows the download prompt, and initView leaves it as
     * it was.
     */
    private boolean flagsEnabled;
    /**
     * View tree reused for calls from the same activity; added to the window at the end of
     * initView and removed on success or at the start of the next initView.
     */
    private View rootView;
    /**
     * Receives each failure, from missing host app to rejected phone login, as a code and message.
     */
    private LoginStateCallback loginCallback;
    /**
     * Its onFinish runs after a successful login of either kind, after the panel has been taken
     * down.
     */
    private LoginCallback successCallback;
    private LinearLayout loginLayout;
    private LinearLayout phoneLayout;
    private EditText phoneInput;
    private LinearLayout codeLayout;
    private EditText codeInput;
    private TextView getCodeButton;
    private Button enterButton;
    private TextView switchButton;
    private LinearLayout promptLayout;
    private ImageView closeButton;
    private Button downloadButton;

    /**
     * Private so that getInstance's single holder instance is the only one.
     */
    private LoginPanel() {
    }

    public static LoginPanel getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Picks among three cases: host app missing fails with code 2, running inside the channel logs
     * in through the host app, otherwise the host app is launched and only a failed launch is
     * reported, with code 3.
     */
    private void enterLogin(Activity activity) {
        if (!HostFacadeProvider.getFacade().isHostAppInstalled()) {
            Logger.log(TAG, "MetaApp is not installed ");
            onLoginFail(2, "uninstall metaApp");
        } else if (HostFacadeProvider.getFacade().isInsideChannel()) {
            Logger.log(TAG, "inside");
            loginWithMetaApp(activity);
        } else {
            if (!HostFacadeProvider.getFacade().goToHostApp(activity)) {
                Logger.log("unable start metaapp");
                onLoginFail(3, "unable to start metaApp");
            }
        }
    }

    /**
     * Null arguments keep the callbacks from an earlier call, so login(activity, null, null) still
     * reports to the previous ones.
     */
    private void setCallbacks(LoginStateCallback loginCallback,
                              LoginCallback successCallback) {
        if (loginCallback != null) {
            this.loginCallback = loginCallback;
        }
        if (successCallback != null) {
            this.successCallback = successCallback;
        }
    }

    /**
     * With no loginCallback ever set, the failure is dropped without a report.
     */
    private void onLoginFail(int returnCode, String msg) {
        if (loginCallback != null) {
            loginCallback.loginFail(returnCode, msg);
        }
    }

    /**
     * Both trimmed fields must be non-empty, else a toast is shown and nothing is sent or
     * reported; phone length is not checked here, only the get-code button looks at it.
     */
    private void loginByPhone(final Activity activity) {
        final String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_please_input_phone"));
            return;
        }

        final String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_please_input_code"));
            return;
        }
        // 登录方式："3" 为手机号登录
        SdkEvents.logLogin("3", phone, code);
        AccountApi.loginByPhone(phone, code, new RequestCallback<Map>() {

            @Override
            public void onSuccess(Map data) {
                // Runs on every response, accepted or not, so a retry needs the code entered
                // again.
                clearCodeInput();
                try {
                    // Only the exact string SUCCESS under returnType counts; a null map or any
                    // other value reports code 12.
                    if (data == null || !"SUCCESS".equals(data.get("returnType"))) {
                        Logger.log("loginByPhone fail", data);
                        reportLoginFail(12, "login fail by phone");
                    } else {
                        Logger.log("loginByPhone success");
                        // The phone is kept in the session so that showPhoneLoginLayout can
                        // prefill it on a later call.
                        UserSessionProvider.getSession().setPhone(phone);
                        saveSession(data);
                        // The panel is removed and lifecycle tracking stopped before
                        // successCallback runs.
                        onLoginSuccess(activity);
                        if (successCallback != null) {
                            successCallback.onFinish();
                        }
                    }
                } catch (Throwable t) {
                    // Any exception from the success path, such as a ClassCastException when a
                    // session field in the map is not a String, ends as the same code 12 as a
                    // rejected login.
                    Logger.log("loginByPhone", t);
                    reportLoginFail(12, "login fail by phone");
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.log("loginByPhone", error);
                clearCodeInput();
                // A request that got no usable response reports code 17, separate from the 12 of a
                // rejected login.
                reportLoginFail(17, "login fail request fail");
            }
        });
    }

    /**
     * Each of the four fields is cast to String; a missing key passes null to saveUserSession, and
     * a value of another type throws, which loginByPhone catches.
     */
    private void saveSession(Map data) {
        String uuid = (String) data.get("uuid");
        String sessionId = (String) data.get("sessionId");
        String userName = (String) data.get("userName");
        String userIcon = (String) data.get("userIcon");
        UserSessionProvider.getSession().saveUserSession(uuid, sessionId, userName, userIcon);
    }

    /**
     * Forwards unchanged to onLoginFail.
     */
    private void reportLoginFail(int returnCode, String msg) {
        onLoginFail(returnCode, msg);
    }

    private void clearCodeInput() {
        if (codeInput != null) {
            codeInput.setText("");
        }
    }

    /**
     * Runs 60 seconds with one-second ticks; at the end the button becomes clickable again and is
     * enabled only if the trimmed phone has exactly 11 characters.
     */
    private void startCountdown(final Context context) {
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onFinish() {
                getCodeButton.setClickable(true);
                getCodeButton.setText(ResourceHelper.getString(context, "mpg_get_verify_code_again"));
                String phone = phoneInput.getText().toString().trim();
                getCodeButton.setEnabled(!TextUtils.isEmpty(phone) && phone.length() == 11);
            }

            @Override
            public void onTick(long millis) {
                // Integer division shows whole seconds left, e.g. 59999 ms gives 59.
                getCodeButton.setText(ResourceHelper.formatString(context, "mpg_get_verify_code_countdown", millis / 1000));
            }
        };
        countDownTimer.start();
    }

    /**
     * On success it logs the success event, takes the panel down and then calls successCallback;
     * on failure the receiver's own code and message are passed on unchanged.
     */
    private void loginWithMetaApp(final Activity activity) {
        // 登录方式："2" 为 MetaApp 登录
        SdkEvents.logLogin("2", "", "");
        MetaAppLoginReceiver.startLogin(activity, new MetaAppLoginCallback() {
            @Override
            public void onSuccess(boolean changed,
                                  String uid,
                                  String sid,
                                  String userName,
                                  String userIcon) {
                SdkEvents.logLoginSuccess("2");
                onLoginSuccess(activity);
                if (successCallback != null) {
                    successCallback.onFinish();
                }
            }

            @Override
            public void onFail(int returnCode, String msg) {
                onLoginFail(returnCode, msg);
            }
        });
    }

    /**
     * Hides the phone and code rows and relabels both buttons; metaAppMode is left to the caller.
     */
    private void showQuickLoginLayout(Context context) {
        phoneLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        enterButton.setText(ResourceHelper.getString(context, "mpg_quick_login"));
        switchButton.setText(ResourceHelper.getString(context, "mpg_phone_login"));
    }

    /**
     * A stored session phone is prefilled; if a watcher is already attached this setText updates
     * the get-code button through it.
     */
    private void showPhoneLoginLayout(Context context) {
        phoneLayout.setVisibility(View.VISIBLE);
        codeLayout.setVisibility(View.VISIBLE);
        enterButton.setText(ResourceHelper.getString(context, "mpg_enter_game"));
        switchButton.setText(ResourceHelper.getString(context, "mpg_quick_login"));

        String phone = UserSessionProvider.getSession().getPhone();
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
        }
    }

    /**
     * Every widget field is looked up by resource name through ResourceHelper, so this must run
     * before any of them is used.
     */
    private void bindViews(Activity activity) {
        // Inflate once per activity; later login calls from it rebind and reconfigure the same
        // view tree.
        if (rootView == null || rootView.getContext() != activity) {
            rootView = ResourceHelper.inflateLayout(activity, "mpg_account_view_login");
        }
        loginLayout = rootView.findViewById(ResourceHelper.getViewId(activity, "loginLayout"));
        phoneLayout = rootView.findViewById(ResourceHelper.getViewId(activity, "phoneLayout"));
        phoneInput = rootView.findViewById(ResourceHelper.getViewId(activity, "phoneEt"));

        codeLayout = rootView.findViewById(ResourceHelper.getViewId(activity, "codeLayout"));
        codeInput = rootView.findViewById(ResourceHelper.getViewId(activity, "codeEt"));

        getCodeButton = rootView.findViewById(ResourceHelper.getViewId(activity, "getCodeTv"));

        enterButton = rootView.findViewById(ResourceHelper.getViewId(activity, "enterBtn"));
        switchButton = rootView.findViewById(ResourceHelper.getViewId(activity, "switchTv"));

        promptLayout = rootView.findViewById(ResourceHelper.getViewId(activity, "promptLayout"));
        closeButton = rootView.findViewById(ResourceHelper.getViewId(activity, "closeIv"));
        downloadButton = rootView.findViewById(ResourceHelper.getViewId(activity, "downloadBtn"));
    }

    private void initView(final Activity activity) {
        // Takes down the tree shown by an earlier login call before it is rebound and added again
        // at the end of this method.
        WindowManagerHelper.getInstance().removeView(activity, rootView);
        bindViews(activity);

        if (HostFacadeProvider.getFacade().isHostAppInstalled()) {
            showQuickLoginLayout(activity);
            metaAppMode = true;
        } else {
            showPhoneLoginLayout(activity);
            metaAppMode = false;
        }

        // A phone prefilled by showPhoneLoginLayout above is set before this watcher exists; the
        // button state for it is set below. The watcher of an earlier call is removed first.
        phoneInput.removeTextChangedListener(phoneWatcher);
        // Counts untrimmed characters: typing the 11th digit enables the get-code button and a
        // 12th disables it.
        phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getCodeButton.setEnabled(!TextUtils.isEmpty(s) && s.length() == 11);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        phoneInput.addTextChangedListener(phoneWatcher);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps within ClickGuard's window for this view id are ignored.
                if (ClickGuard.isFastClick(v.getId())) {
                    return;
                }

                // Made unclickable before the request; only the countdown's onFinish, or a blank
                // phone, makes it clickable again.
                getCodeButton.setClickable(false);
                // Only an enabled button, one whose field holds 11 characters, sends a request.
                if (getCodeButton.isEnabled()) {
                    final String phone = phoneInput.getText().toString().trim();
                    // Eleven spaces pass the watcher's length test but trim to empty, so this case
                    // shows the input prompt instead.
                    if (TextUtils.isEmpty(phone)) {
                        getCodeButton.setClickable(true);
                        ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_please_input_phone"));
                        return;
                    }
                    // The response only decides which toast is shown; it does not touch the button
                    // or the countdown.
                    AccountApi.requestSmsCode(phone, new RequestCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse data) {
                            if (data != null && data.isSuccess()) {
                                Logger.log("getSmsCode success");
                                ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_get_sms_code_success"));
                            } else {
                                Logger.log("getSmsCode fail", data);
                                ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_get_sms_code_fail"));
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            Logger.log("getSmsCode fail", error);
                            ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_get_sms_code_fail"));
                        }
                    });
                    // Started as soon as the request is sent, so the button stays locked for 60
                    // seconds whatever the response.
                    startCountdown(activity);
                }
            }
        });
        // Enabled for a phone of 11 characters, such as a prefilled one; the watcher then follows
        // the field.
        getCodeButton.setEnabled(phoneInput.length() == 11);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the current mode, which the switch button may have changed since
                // initView.
                if (metaAppMode) {
                    enterLogin(activity);
                } else {
                    loginByPhone(activity);
                }
            }
        });
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling to quick login without the host app installed shows the download prompt
                // instead and falls back to phone mode; moving to phone mode turns on the pause
                // and resume flag handling.
                metaAppMode = !metaAppMode;
                if (metaAppMode) {
                    if (HostFacadeProvider.getFacade().isHostAppInstalled()) {
                        showQuickLoginLayout(activity);
                    } else {
                        loginLayout.setVisibility(View.GONE);
                        promptLayout.setVisibility(View.VISIBLE);
                        metaAppMode = false;
                        flagsEnabled = false;
                    }
                } else {
                    flagsEnabled = true;
                    showPhoneLoginLayout(activity);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the prompt again; the mode stays on phone login as the switch handler left
                // it.
                loginLayout.setVisibility(View.VISIBLE);
                promptLayout.setVisibility(View.GONE);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the host app's download page from the prompt's button.
                HostFacadeProvider.getFacade().openDownloadPage(activity);
            }
        });

        // Shared by both fields: gaining focus clears FLAG_NOT_FOCUSABLE and FLAG_DIM_BEHIND so
        // the window can take key input, and losing it sets them back.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    WindowManagerHelper.getInstance().clearFlags(activity, rootView, UNFOCUSED_FLAGS);
                } else {
                    WindowManagerHelper.getInstance().addFlags(activity, rootView, UNFOCUSED_FLAGS);
                }
            }
        };
        phoneInput.setOnFocusChangeListener(focusListener);
        codeInput.setOnFocusChangeListener(focusListener);
        // Added only after every listener is wired, so the visible panel is fully set up.
        WindowManagerHelper.getInstance().addView(activity, rootView, 2);
    }

    /**
     * The previous callback is removed first, so repeated login calls do not stack callbacks on
     * the monitor.
     */
    private void registerLifecycle() {
        unregisterLifecycle();
        lifecycleCallback = new LoggingLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity activity) {
                // The activity argument is not compared with the panel's activity, so each pause
                // the monitor reports acts on the panel.
                super.onActivityPaused(activity);
                onHostPaused();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                onHostResumed();
            }
        };
        LifecycleMonitor.getInstance().addCallback(lifecycleCallback);
    }

    private void unregisterLifecycle() {
        LifecycleMonitor.getInstance().removeCallback(lifecycleCallback);
    }

    /**
     * Works on the stored activity and rootView, so it has an effect only after login has set them
     * and flagsEnabled is true.
     */
    public void onHostPaused() {
        if (flagsEnabled) {
            Logger.log(TAG, "viewAddFlags");
            WindowManagerHelper.getInstance().addFlags(activity, rootView, UNFOCUSED_FLAGS);
        }
    }

    /**
     * Mirror of onHostPaused: clears the same two flags under the same flagsEnabled condition.
     */
    public void onHostResumed() {
        if (flagsEnabled) {
            Logger.log(TAG, "viewAddFlags  Clear");
            WindowManagerHelper.getInstance().clearFlags(activity, rootView, UNFOCUSED_FLAGS);
        }
    }

    /**
     * Fields are kept, so a later login from the same activity reuses this view tree.
     */
    public void onLoginSuccess(Activity activity) {
        WindowManagerHelper.getInstance().removeView(activity, rootView);
        unregisterLifecycle();
    }

    /**
     * Order matters: the activity and callbacks are stored and the window built before lifecycle
     * tracking starts, so the pause and resume handlers always find activity and rootView set.
     */
    public void login(final Activity activity,
                      LoginStateCallback loginCallback,
                      LoginCallback successCallback) {
        Logger.log(TAG, "LoginImpl login", activity, loginCallback);
        this.activity = activity;
        setCallbacks(loginCallback, successCallback);
        initView(activity);
        registerLifecycle();
    }

    /**
     * The holder class is loaded on the first getInstance call, so the JVM creates the instance
     * lazily and once; the suppression covers the activity and views this static instance keeps.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final LoginPanel INSTANCE = new LoginPanel();
    }
}
