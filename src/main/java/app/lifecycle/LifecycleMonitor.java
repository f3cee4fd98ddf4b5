/*
 * Keeps one process-wide record of activity lifecycle events. An anonymous
 * Application.ActivityLifecycleCallbacks logs each event under TAG and then forwards it to every
 * LoggingLifecycleCallbacks added through addCallback. Resume events also replace a weak reference
 * to the current activity, which getCurrentActivity reads back without keeping that activity
 * alive. register attaches both the forwarding callbacks and the MetaLifecycleCallbacks singleton
 * to the given Application, so no events arrive and no current activity is known until register
 * has been called with a non-null Application.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.intermodal.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LifecycleMonitor {

    private static final String TAG = "a4Dgsas";

    /**
     * Copy-on-write set, so callbacks can be added or removed while an event loop is iterating
     * without a ConcurrentModificationException; adding the same instance twice keeps only one
     * entry.
     */
    private final Set<LoggingLifecycleCallbacks> callbacks = new CopyOnWriteArraySet<>();
    private WeakReference<Activity> currentActivity;
    private Application app;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Logger.log(TAG, "onActivityCreated", activity);
            for (final LoggingLifecycleCallbacks callback : callbacks) {
                callback.onActivityCreated(activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger.log(TAG, "onActivityStarted", activity);
            for (final LoggingLifecycleCallbacks callback : callbacks) {
                callback.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Logger.log(TAG, "onActivityResumed", activity);
            // The reference is updated before the listeners run, so a listener calling
            // getCurrentActivity inside onActivityResumed already sees this activity.
            setCurrentActivity(activity);
            for (final LoggingLifecycleCallbacks callback : callbacks) {
                callback.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger.log(TAG, "onActivityPaused", activity);
            for (final LoggingLifecycleCallbacks callback : callbacks) {
                callback.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Logger.log(TAG, "onActivityStopped", activity);
            for (final LoggingLifecycleCallbacks callback : callbacks) {
                callback.onActivityStopped(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Logger.log(TAG, "onActivitySaveInstanceState", activity);
            for (final LoggingLifecycleCallbacks callback : callbacks) {
                callback.onActivitySaveInstanceState(activity, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.log(TAG, "onActivityDestroyed", activity);
            for (final LoggingLifecycleCallbacks callback : callbacks) {
                callback.onActivityDestroyed(activity);
            }
        }
    };

    public static LifecycleMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private LifecycleMonitor() {
        // empty
    }

    /**
     * Removes both callback objects from the last registered Application; does nothing if register
     * was never given a non-null Application.
     */
    public void unregister() {
        if (app != null) {
            app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            app.unregisterActivityLifecycleCallbacks(MetaLifecycleCallbacks.getInstance());
        }
    }

    public void setCurrentActivity(Activity curActivity) {
        if (currentActivity != null) {
            currentActivity.clear();
        }
        currentActivity = new WeakReference<>(curActivity);
    }

    public void register(Application appContext) {
        app = appContext;
        if (app != null) {
            // Unregistering first stops a repeated register call from adding the same callbacks
            // twice, which would deliver every event twice.
            unregister();

            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            app.registerActivityLifecycleCallbacks(MetaLifecycleCallbacks.getInstance());
        }

    }

    public void addCallback(LoggingLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    /**
     * Null before the first resume, or once the last resumed activity has been garbage collected.
     */
    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    public void removeCallback(LoggingLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and the JVM's
     * class-initialization lock ensures only one is built even when the first calls are
     * concurrent.
     */
    private static class InstanceHolder {
        private static final LifecycleMonitor INSTANCE = new LifecycleMonitor();
    }

}
