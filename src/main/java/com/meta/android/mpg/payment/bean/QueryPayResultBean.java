package com.meta.android.mpg.payment.bean;

import com.google.gson.annotations.SerializedName;
import com.meta.android.mpg.foundation.net.BaseResponse;

/**
 * Reply of the order query: data is true when the order is paid.
 */
public class QueryPayResultBean extends BaseResponse {

    @SerializedName("data")
    private boolean data;

    public boolean getData() {
        return data;
    }
}
