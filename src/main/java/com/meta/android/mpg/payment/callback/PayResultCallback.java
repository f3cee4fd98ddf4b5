package com.meta.android.mpg.payment.callback;

/**
 * The game's callback for the result of PayManager.pay.
 */
public interface PayResultCallback {

    void onPayResult(int code, String msg);
}
