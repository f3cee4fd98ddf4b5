package com.meta.android.mpg.account.bean;

import com.google.gson.annotations.SerializedName;
import com.meta.android.mpg.foundation.net.BaseResponse;

import java.util.Map;

/**
 * Maintenance reply: data is null when there is no maintenance, else it holds "title" and
 * "content" (HTML).
 */
public class MaintainBean extends BaseResponse {

    @SerializedName("data")
    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }
}
