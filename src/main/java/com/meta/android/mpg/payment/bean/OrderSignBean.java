package com.meta.android.mpg.payment.bean;

import com.google.gson.annotations.SerializedName;
import com.meta.android.mpg.foundation.net.BaseResponse;

import java.util.Map;

/**
 * Reply of the order sign: the signed order parameters, handed to PayParams.fill.
 */
public class OrderSignBean extends BaseResponse {

    @SerializedName("data")
    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }
}
