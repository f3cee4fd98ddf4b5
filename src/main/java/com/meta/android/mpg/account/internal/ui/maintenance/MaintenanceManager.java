/*
 * Drives the maintenance check cycle and shows the maintenance notice as an overlay view on the
 * current activity. requestNextCheckTime asks the server for a delay, adds up to two minutes of
 * random spread and starts SystemMaintenanceService with it; the service later calls checkStatus,
 * which asks whether maintenance is on. A positive reply shows the notice with the server's title
 * and HTML content, stops the service and notifies the listener. An empty reply with retry, or a
 * failed request, posts a new requestNextCheckTime after a random delay on the main thread. The
 * view, listener and flag all live in this one singleton.
 */
package com.meta.android.mpg.account.internal.ui.maintenance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.intermodal.context.SdkContext;
import app.lifecycle.LifecycleMonitor;
import app.intermodal.util.Logger;
import app.intermodal.util.ScreenUtils;

import com.meta.android.mpg.account.bean.MaintainBean;
import com.meta.android.mpg.account.bean.ServerTimeBean;
import com.meta.android.mpg.account.callback.ServerStatusListener;
import com.meta.android.mpg.foundation.internal.WindowManagerHelper;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.internal.channel.HostFacadeProvider;
import com.meta.android.mpg.foundation.internal.channel.HostModuleProvider;
import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.foundation.view.MgsScrollView;

import java.util.Map;
import java.util.Random;

/**
 * 宕机弹窗展示
 */
final class MaintenanceManager {
    private static final String TAG = "fGa";
    private final Handler handler;
    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;
    private MgsScrollView scrollView;
    private View rootView;
    private ServerStatusListener listener;
    /**
     * Set true and false only from SystemMaintenanceService's start and destroy callbacks, so it
     * tracks a scheduled check rather than a maintenance reply.
     */
    private boolean maintaining;

    private MaintenanceManager() {
        this.maintaining = false;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns 0 to 119999 ms, so every delay gains a spread of under two minutes; a new
     * time-seeded Random is made on each call.
     */
    private int randomDelay() {
        final int max = 2 * 60 * 1000;
        final Random random = new Random(System.currentTimeMillis());
        return random.nextInt(max);
    }

    /**
     * The root view is inflated once per activity and reused. Child views and the click handler
     * are rebound on each call. A null activity leaves everything as it was.
     */
    private void bindViews(final Activity activity) {
        if (activity == null) {
            return;
        }
        if (rootView == null || rootView.getContext() != activity) {
            rootView = ResourceHelper.inflateLayout(activity, "mpg_account_view_system_maintenance");
        }
        scrollView = rootView.findViewById(ResourceHelper.getId(activity, "maintainSlv"));
        titleView = rootView.findViewById(ResourceHelper.getId(activity, "maintainTitleTv"));
        contentView = rootView.findViewById(ResourceHelper.getId(activity, "maintainContentTv"));
        confirmButton = rootView.findViewById(ResourceHelper.getId(activity, "maintainBtn"));
        // The notice text scrolls inside a box capped at 115dp in landscape and 158dp in portrait.
        if (ScreenUtils.isLandscape(activity)) {
            scrollView.setMaxHeight(ScreenUtils.dp2px(activity, 115));
        } else {
            scrollView.setMaxHeight(ScreenUtils.dp2px(activity, 158));
        }
        // Lets links in the HTML content respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        confirmButton.setOnClickListener((v) -> {
            // Inside the channel the button closes the activity (finishAndRemoveTask from API 21,
            // finish before it), and the listener hears onConfirmServerStop only when the host
            // module is not available. Outside the channel the activity stays open and only the
            // listener is told.
            if (HostFacadeProvider.getFacade().isInsideChannel()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.finishAndRemoveTask();
                } else {
                    activity.finish();
                }
                if (HostModuleProvider.getModule().isAvailable()) {
                    return;
                }
                if (listener != null) {
                    listener.onConfirmServerStop();
                }
                return;
            }
            if (listener != null) {
                listener.onConfirmServerStop();
            }
        });
    }

    private Activity getTopActivity() {
        return LifecycleMonitor.getInstance().getCurrentActivity();
    }

    public static MaintenanceManager getInstance() {
        return MaintenanceManagerHolder.INSTANCE;
    }

    /**
     * Every outcome with an application set ends in startMaintenance, so the cycle goes on; with
     * no application nothing is scheduled.
     */
    public void requestNextCheckTime() {
        MaintenanceApi.fetchServerTime(new RequestCallback<ServerTimeBean>() {
            @Override
            public void onSuccess(final ServerTimeBean result) {
                if (SdkContext.getInstance().getApplication() != null) {
                    Logger.debug(TAG, "getNextCheckServerTime, onSuccess", result);
                    // 用一个系统随机时间，如果返回错误的话，随机时间递增15分钟，下次重试
                    long nextTime = 15 * 60 * 1000 + randomDelay();
                    // nextTime starts at 900000 ms plus the spread, 15 to 17 minutes, and is kept
                    // for a null reply.
                    if (result != null) {
                        // A positive data value is used as the delay in ms; e.g. 3600000 gives 60
                        // to 62 minutes. Zero, a negative value or an unsuccessful reply keeps the
                        // default.
                        if (result.isSuccess() && result.getData() > 0) {
                            nextTime = result.getData() + randomDelay();
                            Logger.debug(TAG, "getNextCheckServerTime, get next time=", result.getData());
                        }
                    }
                    SystemMaintenanceService.startMaintenance(nextTime);
                }
            }

            @Override
            public void onFailure(final String error) {
                Logger.debug(TAG, "getServerTime fail ", error);
                // A failed time request falls back to the same 15 to 17 minute delay.
                if (SdkContext.getInstance().getApplication() != null) {
                    // 用一个系统随机时间，如果返回错误的话，随机时间递增15分钟
                    SystemMaintenanceService.startMaintenance(15 * 60 * 1000 + randomDelay());
                }
            }
        });
    }

    /**
     * info must not be null and should hold the title and content keys; content is parsed as HTML.
     * The view is added through WindowManagerHelper to the same activity bindViews used to inflate
     * it.
     */
    public void showMaintenance(final Activity activity, final Map<String, String> info) {
        bindViews(activity);
        if (titleView != null) {
            titleView.setText(info.get("title"));
        }
        if (contentView != null) {
            contentView.setText(Html.fromHtml(info.get("content")));
        }
        WindowManagerHelper.getInstance().addView(activity, rootView, 10);
    }

    /**
     * Removes the maintenance view, if shown.
     */
    public void dismiss() {
        WindowManagerHelper.getInstance().removeView(getTopActivity(), rootView);
    }

    public void setListener(final ServerStatusListener listener) {
        this.listener = listener;
    }
                                                                                                        
    /**
     * Status check with no result callback; retry decides whether an empty reply restarts the
     * cycle.
     */
    public void checkStatus(final boolean retry) {
        checkMaintainState(retry, null);
    }
    
    public void checkMaintainState(final boolean retry, final MaintainStateCallback callback) {
        MaintenanceApi.fetchMaintainState(new RequestCallback<MaintainBean>() {
            @Override
            public void onSuccess(final MaintainBean result) {
                // A null, unsuccessful or data-less reply counts as not in maintenance; only with
                // retry does it restart the cycle after a spread delay.
                if (result == null || !result.isSuccess() || result.getData() == null) {
                    notifyCallback(callback, false);
                    if (retry) {
                        // 如果返回码不是正确，则随机延时0-2分钟后重新请求下次检查时间
                        scheduleRetry();
                    }
                } else {
                    Logger.debug(TAG, "checkMaintainState,onSuccess", result.getData(), result.toString());
                    notifyCallback(callback, true);
                    // The notice goes to whichever activity is on top when the reply arrives,
                    // which may differ from the one active when the request was sent.
                    Activity topActivity = getTopActivity();
                    showMaintenance(topActivity, result.getData());
                    // Stopping the service ends the periodic checks and, through its onDestroy,
                    // clears the maintaining flag.
                    SystemMaintenanceService.stopMaintenance();
                    if (listener != null) {
                        listener.onReceiveServerStop();
                    }
                }
            }

            @Override
            public void onFailure(final String error) {
                // A failed request schedules a retry whatever the retry argument, unlike an empty
                // reply.
                Logger.debug(TAG, "maintainType fail", error);
                // 如果请求失败，则随机延时0-2分钟后重新请求下次检查时间
                scheduleRetry();
                notifyCallback(callback, false);
            }

            private void scheduleRetry() {
                // Posted on the main-looper handler, so requestNextCheckTime runs on the main
                // thread after 0 to 2 minutes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestNextCheckTime();
                    }
                }, randomDelay());
            }

            private void notifyCallback(MaintainStateCallback callback, boolean inMaintaining) {
                if (callback != null) {
                    callback.onCheckResult(inMaintaining);
                }
            }
        });
    }

    public boolean isMaintaining() {
        return maintaining;
    }

    public ServerStatusListener getListener() {
        return listener;
    }

    public void setMaintaining(boolean maintaining) {
        this.maintaining = maintaining;
    }

    private static class MaintenanceManagerHolder {
        @SuppressLint("StaticFieldLeak")
        private static final MaintenanceManager INSTANCE = new MaintenanceManager();
    }
}
