/*
 * Click handler for the voucher claim: unless ClickGuard flags the click as fast for this view's
 * id, it asks GiftApi to bind the voucher's prop id with a VoucherGiftCallback built on this
 * listener.
 */
package app.exchange.dialog;

import android.app.Activity;
import android.view.View;

import app.common.util.ClickGuard;

import com.meta.android.mpg.payment.bean.VoucherBean;

class VoucherClickListener implements View.OnClickListener {
    final GiftExchangeView exchangeView;
    final VoucherBean voucher;
    final Activity activity;

    VoucherClickListener(GiftExchangeView exchangeView, VoucherBean voucher, Activity activity) {
        this.exchangeView = exchangeView;
        this.voucher = voucher;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (ClickGuard.isFastClick(view.getId())) return;
        GiftApi.bindVoucher(voucher.getPropId(), new VoucherGiftCallback(this));
    }
}
