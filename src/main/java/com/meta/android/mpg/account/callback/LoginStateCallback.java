package com.meta.android.mpg.account.callback;

/**
 * Outcome of a login.
 */
public interface LoginStateCallback {

    void loginSuccess(String uid, String sid, String userName, String userIcon);

    void loginFail(int code, String msg);
}
