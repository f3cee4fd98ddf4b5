/*
 * Gson target for the campaign list reply: the BaseResponse fields plus a data list of campaign
 * entries, each with an image, a name and a jump type and parameter.
 */
package com.meta.android.mpg.payment.bean;

import com.google.gson.annotations.SerializedName;
import com.meta.android.mpg.foundation.net.BaseResponse;

import java.util.List;

/**
 * Reply of the campaign list.
 */
public class CampaignBean extends BaseResponse {

    /**
     * Null when the reply has no data array, because Gson leaves missing fields unset.
     */
    @SerializedName("data")
    private List<Item> data;

    public List<Item> getData() {
        return data;
    }

    public static class Item {

        private String activityImage;
        private String activityName;
        /**
         * jumpType and jumpParam are kept as raw strings and are not interpreted here.
         */
        private String jumpType;
        private String jumpParam;

        public String getActivityImage() {
            return activityImage;
        }

        public String getActivityName() {
            return activityName;
        }

        public String getJumpType() {
            return jumpType;
        }

        public String getJumpParam() {
            return jumpParam;
        }
    }
}
