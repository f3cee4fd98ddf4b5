/*
 * Singleton that shows a system-notice overlay with a caller-supplied message and one confirm
 * button. show stores the listener and, on the UI thread, inflates or reuses the layout, wires the
 * button, adds the view through WindowManagerHelper and sets the message. Pressing the button
 * calls onConfirm on the listener and then removes the overlay. The listener field is shared, so a
 * later show replaces the listener of an overlay still on screen.
 */
package app.account.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.intermodal.util.Logger;
import app.intermodal.util.TaskRunner;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.internal.WindowManagerHelper;

/**
 * description：封号显示
 */
public final class UserLockedView {

    private View view;
    private TextView contentText;
    /**
     * Read when the button is clicked, not when it is wired.
     */
    private UserLockedListener listener;

    private UserLockedView() {
    }

    public static UserLockedView getInstance() {
        return InstanceHolder.instance;
    }

    private void initView(Activity activity) {
        Logger.debug("LoadingImpl initView", activity);
        // Rebuilt only for a new activity; the title and click handler are set again on every
        // call, replacing the previous handler.
        if (view == null || view.getContext() != activity) {
            view = ResourceHelper.inflateLayout(activity, "mpg_account_view_user_locked");
        }
        TextView title = view.findViewById(ResourceHelper.getViewId(activity, "tv_account_user_locked_title"));
        contentText = view.findViewById(ResourceHelper.getViewId(activity, "tv_account_user_locked_content"));
        Button positiveBtn = view.findViewById(ResourceHelper.getViewId(activity, "btn_account_user_locked_positive"));

        title.setText(ResourceHelper.getString(activity, "mpg_system_notice"));

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                // Removes the view from the activity captured by the latest initView call.
                WindowManagerHelper.getInstance().removeView(activity, view);
            }
        });
    }

    public void show(final Activity activity, final String message, UserLockedListener listener) {
        this.listener = listener;
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initView(activity);
                WindowManagerHelper.getInstance().addView(activity, view, 11);
                // The message is set after addView, within the same UI-thread task.
                contentText.setText(message);
            }
        });
    }


    /**
     * The holder defers creation until the first getInstance call.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final UserLockedView instance = new UserLockedView();
    }

    /**
     * 用户信息提示框关闭回调
     */
    public interface UserLockedListener {

        /**
         * 点击了确认按钮
         */
        void onConfirm();
    }
}
