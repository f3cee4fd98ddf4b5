package com.meta.android.mpg.account.bean;

import com.google.gson.annotations.SerializedName;
import com.meta.android.mpg.foundation.net.BaseResponse;

/**
 * Delay in ms until the next maintenance check.
 */
public class ServerTimeBean extends BaseResponse {

    @SerializedName("data")
    private long data;

    public long getData() {
        return data;
    }
}
