/*
 * Receives whether an upgrade is needed and where to download it.
 */
package app.account.upgrade;

public interface UpgradeCallback {

  void onResult(boolean needUpgrade, String downloadUrl);
  
}
