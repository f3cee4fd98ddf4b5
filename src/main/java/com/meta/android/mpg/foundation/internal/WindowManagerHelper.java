package com.meta.android.mpg.foundation.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Shows views as full-size application windows over an activity, one window per view.
 */
public final class WindowManagerHelper {

    private static final WindowManagerHelper INSTANCE = new WindowManagerHelper();

    private WindowManagerHelper() {
    }

    public static WindowManagerHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the view over the activity; a view already shown is removed first and added again.
     * The level is not used for ordering.
     */
    public void addView(Activity activity, View view, int level) {
        WindowManager windowManager = windowManager(activity, view);
        if (isShown(view)) {
            windowManager.removeViewImmediate(view);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                0,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(view, params);
    }

    /**
     * Removes the view's window; does nothing when the view is not shown.
     */
    public void removeView(Activity activity, View view) {
        if (isShown(view)) {
            windowManager(activity, view).removeViewImmediate(view);
        }
    }

    /**
     * Adds the flags to the shown view's window.
     */
    public void addFlags(Activity activity, View view, int... flags) {
        if (isShown(view)) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            params.flags |= combine(flags);
            windowManager(activity, view).updateViewLayout(view, params);
        }
    }

    /**
     * Clears the flags from the shown view's window.
     */
    public void clearFlags(Activity activity, View view, int... flags) {
        if (isShown(view)) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            params.flags &= ~combine(flags);
            windowManager(activity, view).updateViewLayout(view, params);
        }
    }

    private static boolean isShown(View view) {
        return view != null && view.getParent() != null
                && view.getLayoutParams() instanceof WindowManager.LayoutParams;
    }

    private static WindowManager windowManager(Activity activity, View view) {
        if (activity != null) {
            return activity.getWindowManager();
        }
        return (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private static int combine(int... flags) {
        int result = 0;
        for (int flag : flags) {
            result |= flag;
        }
        return result;
    }
}
