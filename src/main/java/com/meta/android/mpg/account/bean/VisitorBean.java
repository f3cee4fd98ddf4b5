package com.meta.android.mpg.account.bean;

import com.google.gson.annotations.SerializedName;
import com.meta.android.mpg.foundation.net.BaseResponse;

/**
 * Visitor check reply: data is true for a visitor account.
 */
public class VisitorBean extends BaseResponse {

    @SerializedName("data")
    private boolean data;

    public boolean isData() {
        return data;
    }
}
