/*
 * Base activity lifecycle listener that only traces each of the seven lifecycle events with its
 * activity. LifecycleMonitor forwards events to instances of it, and MetaLifecycleCallbacks
 * extends it and calls super so the trace still happens.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.intermodal.util.Logger;

public class LoggingLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Fixed to this base class's name, so subclasses trace under the same tag.
     */
    private final static String TAG = LoggingLifecycleCallbacks.class.getSimpleName();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.trace(TAG, "onActivityCreated", activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.trace(TAG, "onActivityStarted", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.trace(TAG, "onActivityResumed", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.trace(TAG, "onActivityPaused", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.trace(TAG, "onActivityStopped", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.trace(TAG, "onActivitySaveInstanceState", activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.trace(TAG, "onActivityDestroyed", activity);
    }
}
