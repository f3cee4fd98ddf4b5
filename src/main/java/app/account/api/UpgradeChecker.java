/*
 * Contract for checking whether the running app needs an upgrade.
 */
package app.account.api;

import android.app.Activity;

import app.account.upgrade.UpgradeCallback;

public interface UpgradeChecker{

  void checkUpgrade(Activity activity, UpgradeCallback callback);

}
