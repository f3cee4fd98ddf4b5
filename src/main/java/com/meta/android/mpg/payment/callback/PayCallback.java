package com.meta.android.mpg.payment.callback;

/**
 * Told by a pay flow when the player pays (onPay) and of the final result (payResult).
 */
public interface PayCallback {

    /**
     * @param payType   1 WeChat, 2 Alipay
     * @param voucher   id of the chosen voucher, or null
     * @param payParams filled with the signed order, or timed out
     */
    void onPay(String productName, String productCode, int productCount, int payAmount, int payType,
               String voucher, PayParams payParams);

    /**
     * 0 success, 6 not initialized, 8 fail, 9 timeout, 10 cancel.
     */
    void payResult(int code, String msg);
}
