package app.account.api;

import android.app.Activity;

/**
 * Passed to AccountManager.login together with the LoginStateCallback.
 */
public interface ActivityHandler {

  void handle(Activity activity);

}
