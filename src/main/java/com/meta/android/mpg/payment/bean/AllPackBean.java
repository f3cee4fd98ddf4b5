/*
 * Gson maps the reply's data object into Item, which holds the received and available pack lists.
 */
package com.meta.android.mpg.payment.bean;

import com.google.gson.annotations.SerializedName;
import com.meta.android.mpg.foundation.net.BaseResponse;

import java.util.List;

/**
 * Reply of the gift pack list.
 */
public class AllPackBean extends BaseResponse {

    @SerializedName("data")
    private Item data;

    public Item getData() {
        return data;
    }

    public static class Item {

        /**
         * Either list is null when the JSON omits it. Gson fills fields by reflection, so
         * available needs no setter.
         */
        private List<Pack> received;
        private List<Pack> available;

        public List<Pack> getReceived() {
            return received;
        }

        public void setReceived(List<Pack> received) {
            this.received = received;
        }

        public List<Pack> getAvailable() {
            return available;
        }
    }
}
