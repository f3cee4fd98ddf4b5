package com.meta.android.mpg.account.model;

import com.google.gson.annotations.SerializedName;
import com.meta.android.mpg.foundation.net.BaseResponse;

/**
 * Real-name reply; the SDK also makes one with its own code and message.
 */
public class RealNameResult extends BaseResponse {

    @SerializedName("data")
    private AuthInfo data;

    public RealNameResult() {
    }

    public RealNameResult(int code, String msg) {
        this.returnCode = code;
        this.returnMsg = msg;
    }

    public AuthInfo getAuthInfo() {
        return data;
    }

    public static class AuthInfo {

        /**
         * 1 when verified.
         */
        @SerializedName("verifyStatus")
        private int verifyStatus;

        public int getVerifyStatus() {
            return verifyStatus;
        }
    }
}
