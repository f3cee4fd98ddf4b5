/*
 * Lifecycle listener that, after the inherited trace, passes resume, pause and destroy events to
 * the ActivityStateMonitor singleton; the other four events are only traced. LifecycleMonitor
 * registers its single instance directly with the Application.
 */
package app.lifecycle;

import android.app.Activity;

import com.meta.android.mpg.foundation.internal.ActivityStateMonitor;

public class MetaLifecycleCallbacks extends LoggingLifecycleCallbacks {
    public static MetaLifecycleCallbacks getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        ActivityStateMonitor.getInstance().onResume(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        ActivityStateMonitor.getInstance().onDestroy(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        ActivityStateMonitor.getInstance().onPause(activity);
    }

    private static class InstanceHolder {
        private static final MetaLifecycleCallbacks INSTANCE = new MetaLifecycleCallbacks();
    }

    /**
     * Private, so getInstance is the only way to obtain it, which lets register and unregister act
     * on the same object.
     */
    private MetaLifecycleCallbacks() {
        // empty
    }
}
