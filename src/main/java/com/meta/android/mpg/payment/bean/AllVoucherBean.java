/*
 * Gson target for the voucher list reply: the BaseResponse fields plus a data object that sorts
 * VoucherBean entries into received, available and locked lists.
 */
package com.meta.android.mpg.payment.bean;

import com.google.gson.annotations.SerializedName;
import com.meta.android.mpg.foundation.net.BaseResponse;

import java.util.List;

/**
 * Reply of the voucher list.
 */
public class AllVoucherBean extends BaseResponse {

    @SerializedName("data")
    private Item data;

    public Item getData() {
        return data;
    }

    /**
     * Holds the three voucher lists. Gson leaves any list that the JSON lacks as null, so callers
     * must check each one before iterating it.
     */
    public static class Item {

        private List<VoucherBean> received;
        private List<VoucherBean> available;
        private List<VoucherBean> locked;

        public List<VoucherBean> getReceived() {
            return received;
        }

        public void setReceived(List<VoucherBean> received) {
            this.received = received;
        }

        public List<VoucherBean> getAvailable() {
            return available;
        }

        public List<VoucherBean> getLocked() {
            return locked;
        }
    }
}
