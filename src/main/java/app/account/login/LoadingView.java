/*
 * Singleton that shows a welcome-back overlay for two seconds after a login. show posts to the UI
 * thread, inflates or reuses the layout, adds it through WindowManagerHelper, fills the text from
 * the session's user name and schedules message 0. The handler then removes the view from the
 * activity held by the weak reference. The view and text fields are shared across calls, so a
 * second show for the same activity reuses the same view.
 */
package app.account.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.account.session.UserSessionProvider;
import app.intermodal.util.Logger;
import app.intermodal.util.TaskRunner;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.internal.WindowManagerHelper;

import java.lang.ref.WeakReference;

/**
 * description：登录完成后显示的过度动画
 */
final class LoadingView {

    /**
     * Weak so the singleton does not keep a finished activity alive; removal passes whatever get()
     * returns, which may be null.
     */
    private WeakReference<Activity> activityRef;
    private View loadingView;
    private TextView contentText;

    private static final String tag = "fsasGG";

    private LoadingView() {
    }

    public static LoadingView getInstance() {
        return InstanceHolder.instance;
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (activityRef != null) {
                    WindowManagerHelper.getInstance().removeView(activityRef.get(), loadingView);
                }
            }
            // After one message is handled, every other pending message is dropped.
            handler.removeCallbacksAndMessages(null);
        }
    };

    public void show(final Activity activity) {
        activityRef = new WeakReference<>(activity);
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                initView(activity);
                WindowManagerHelper.getInstance().addView(activity, loadingView, 0);
                String dynamicWording = ResourceHelper.getFormattedString(activity, "mpg_welcome_back",
                        UserSessionProvider.getSession().getUserName());
                contentText.setText(dynamicWording);
                // The 2000 ms delay is how long the overlay stays visible.
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        });
    }

    private void initView(Activity activity) {
        Logger.debug(tag, "LoadingImpl initView", activity);
        // Inflates again only when no view exists or it was built for another activity, since a
        // view is bound to its context.
        if (loadingView == null || loadingView.getContext() != activity) {
            loadingView = ResourceHelper.inflateLayout(activity, "mpg_account_view_loading");
        }
        // Looked up on every call because the view may have been re-inflated.
        contentText = loadingView.findViewById(ResourceHelper.getViewId(activity, "contentTv"));
    }

    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final LoadingView instance = new LoadingView();
    }
}
