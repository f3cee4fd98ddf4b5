package com.meta.android.mpg.foundation.internal;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity that is currently resumed, told by the lifecycle callbacks.
 */
public final class ActivityStateMonitor {

    private static final ActivityStateMonitor INSTANCE = new ActivityStateMonitor();

    private WeakReference<Activity> resumedActivity;

    private ActivityStateMonitor() {
    }

    public static ActivityStateMonitor getInstance() {
        return INSTANCE;
    }

    public void onResume(Activity activity) {
        resumedActivity = new WeakReference<>(activity);
    }

    public void onPause(Activity activity) {
        clearIfCurrent(activity);
    }

    public void onDestroy(Activity activity) {
        clearIfCurrent(activity);
    }

    private void clearIfCurrent(Activity activity) {
        if (resumedActivity != null && resumedActivity.get() == activity) {
            resumedActivity = null;
        }
    }
}
