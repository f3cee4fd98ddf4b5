package com.meta.android.mpg.account.bean;

import com.google.gson.annotations.SerializedName;
import com.meta.android.mpg.foundation.net.BaseResponse;

/**
 * Version check reply.
 */
public class UpgradeBean extends BaseResponse {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        @SerializedName("needUpdate")
        private boolean needUpdate;
        @SerializedName("url")
        private String url;

        public boolean isNeedUpdate() {
            return needUpdate;
        }

        public String getUrl() {
            return url;
        }
    }
}
