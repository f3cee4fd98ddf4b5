/*
 * Lazily created singleton that runs the controller's version check, shows the upgrade view when
 * one is needed, then passes the result to the caller's optional callback.
 */
package app.account.upgrade;

import android.app.Activity;

import app.account.api.UpgradeChecker;

class UpgradeCheckerImpl implements UpgradeChecker {

  /**
   * volatile lets the double-checked locking in getInstance publish a fully constructed instance
   * to other threads.
   */
  private volatile static UpgradeCheckerImpl INSTANCE = null;

  public static UpgradeCheckerImpl getInstance() {
    if (INSTANCE == null) {
      synchronized (UpgradeCheckerImpl.class) {
        if (INSTANCE == null) {
          INSTANCE = new UpgradeCheckerImpl();
        }
      }
    }
    return INSTANCE;
  }

  @Override
  public void checkUpgrade(Activity activity, UpgradeCallback callback) {
    UpgradeController.getInstance().checkUpgrade(activity, new UpgradeCallback() {
      @Override
      public void onResult(boolean needUpgrade, String downloadUrl) {
        if (needUpgrade) {
          UpgradeController.getInstance().showUpgradeView(activity);
        }
        if (callback != null) {
          callback.onResult(needUpgrade, downloadUrl);
        }
      }
    });
  }

}
