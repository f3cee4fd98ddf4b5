package com.meta.android.mpg.account.callback;

import com.meta.android.mpg.account.model.UserInfo;

/**
 * Told when the host app hands over another user.
 */
public interface AccountChangedListener {

    void onAccountChanged(UserInfo user);
}
