package com.meta.android.mpg.account.callback;

/**
 * Told when the server goes into maintenance and when the player confirms the maintenance notice.
 */
public interface ServerStatusListener {

    void onReceiveServerStop();

    void onConfirmServerStop();
}
