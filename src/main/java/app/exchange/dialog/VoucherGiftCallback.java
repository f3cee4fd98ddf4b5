/*
 * Turns the voucher-bind response into a dialog outcome: success stores the returned id and
 * obtained status and reports the voucher received. A failed response with a message shows that
 * message as a toast, and anything else gets the generic failure toast.
 */
package app.exchange.dialog;

import android.text.TextUtils;

import app.intermodal.util.ToastUtil;

import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.payment.bean.GiftBean;

class VoucherGiftCallback implements RequestCallback<GiftBean> {
    final VoucherClickListener listener;

    VoucherGiftCallback(VoucherClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(GiftBean gift) {
        if (gift != null && gift.isSuccess() && gift.getData() != null) {
            listener.voucher.setId((String) gift.getData().get("propNo"));
            listener.voucher.setObtainStatus(1);
            listener.exchangeView.onGiftReceived(listener.activity, listener.voucher);
        } else if (gift != null && !TextUtils.isEmpty(gift.getReturnMsg())) {
            ToastUtil.show(listener.activity, gift.getReturnMsg());
        } else {
            listener.exchangeView.onGiftFailed(listener.activity);
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        listener.exchangeView.onGiftFailed(listener.activity);
    }
}
