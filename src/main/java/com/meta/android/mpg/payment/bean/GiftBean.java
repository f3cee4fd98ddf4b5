package com.meta.android.mpg.payment.bean;

import com.google.gson.annotations.SerializedName;
import com.meta.android.mpg.foundation.net.BaseResponse;

import java.util.Map;

/**
 * Reply of a pack or voucher claim, and of the gift counts. JSON numbers in data are Doubles.
 */
public class GiftBean extends BaseResponse {

    @SerializedName("data")
    private Map<String, Object> data;

    public Map<String, Object> getData() {
        return data;
    }
}
