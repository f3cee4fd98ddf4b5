/*
 * Singleton activity-lifecycle listener that measures foreground play time and refreshes account
 * state. Resume records a timestamp in seconds, refreshes the account, and marks the service
 * running when a user is logged in and maintenance is off. Pause reports the seconds elapsed since
 * that timestamp.
 */
package app.account;

import android.app.Activity;

import app.account.login.AccountChangeNotifier;
import app.account.session.UserSessionProvider;
import app.intermodal.event.SdkEvents;
import app.lifecycle.LoggingLifecycleCallbacks;
import app.intermodal.util.Logger;

import com.meta.android.mpg.account.internal.ui.maintenance.MaintenanceProvider;

/**
 * 监听游戏生命周期
 */
public final class AccountLifecycleCallbacks extends LoggingLifecycleCallbacks {

  private AccountLifecycleCallbacks() {}

  public static AccountLifecycleCallbacks getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Holder idiom: the instance is created on the first getInstance call, and class initialization
   * guarantees a single, thread-safe construction.
   */
  private static class InstanceHolder {
    private static final AccountLifecycleCallbacks INSTANCE = new AccountLifecycleCallbacks();
  }

  private long resumeTimeSeconds;

  @Override
  public void onActivityPaused(Activity activity) {
    super.onActivityPaused(activity);
    Logger.log("onPause");
    // Zero means no resume has been recorded yet, so a pause before any resume reports nothing;
    // e.g. resumed at 1000 s and paused at 1090 s logs 90.
    if (resumeTimeSeconds != 0) {
      // 单位秒
      long sessionDuration = System.currentTimeMillis() / 1000 - resumeTimeSeconds;

      // log play time
      SdkEvents.logPlayTime(sessionDuration);
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    super.onActivityResumed(activity);
    Logger.log("onResume");
    resumeTimeSeconds = System.currentTimeMillis() / 1000;

    //更新登录状态
    AccountChangeNotifier.getInstance().refreshAccount(activity);

    // 已登录且不在维护中时，将服务标记为运行状态
    if (UserSessionProvider.getSession().isLoggedIn() && !MaintenanceProvider.getDelegate()
        .isInMaintenance()) {
      Logger.log("ServiceRunState false");
      MaintenanceProvider.getDelegate().setServiceRunning(true);
    }
  }
}
