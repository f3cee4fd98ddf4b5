package app.account.upgrade;

import app.account.api.UpgradeChecker;

public class UpgradeCheckerProvider {

  /**
   * Returns the lazily created UpgradeCheckerImpl singleton, the same one on every call.
   */
  public static UpgradeChecker getUpgradeChecker(){
    return UpgradeCheckerImpl.getInstance();
  }

}
