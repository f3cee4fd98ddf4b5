package com.meta.android.mpg.payment.bean;

import com.google.gson.annotations.SerializedName;
import com.meta.android.mpg.foundation.net.BaseResponse;

import java.util.Map;

/**
 * Reply of the take order: the order data for the pay channel, with its "orderId".
 */
public class PayBean extends BaseResponse {

    @SerializedName("data")
    private Map<String, Object> data;

    public Map<String, Object> getData() {
        return data;
    }
}
