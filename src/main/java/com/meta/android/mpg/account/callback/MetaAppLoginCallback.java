package com.meta.android.mpg.account.callback;

/**
 * Outcome of a login through the host app; changed is true when the user differs from the saved
 * one.
 */
public interface MetaAppLoginCallback {

    void onSuccess(boolean changed, String uid, String sid, String userName, String userIcon);

    void onFail(int code, String msg);
}
