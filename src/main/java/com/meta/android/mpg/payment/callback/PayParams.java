package com.meta.android.mpg.payment.callback;

import java.util.Map;

/**
 * Takes the signed order parameters for a payment, or its timeout.
 */
public interface PayParams {

    void fill(Map<String, String> params);

    void timeout();
}
