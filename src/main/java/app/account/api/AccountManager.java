/*
 * Contract for the account service: starting a login for an activity with a state callback and an
 * activity handler, and adding or removing listeners for account changes.
 */
package app.account.api;

import android.app.Activity;

import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.callback.LoginStateCallback;

public interface AccountManager {

  void login(final Activity activity, LoginStateCallback loginListener,
      ActivityHandler activityHandler);

  /**
   * 添加账号变更监听
   */
  void addAccountChangedListener(AccountChangedListener listener);

  /**
   * 清楚账号变更监听
   */
  void removeAccountChangedListener(AccountChangedListener listener);

}
