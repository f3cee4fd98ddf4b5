/*
 * Pay flow used outside the host channel. It logs the call and opens the SDK's own PayView with
 * product name, code, count and price, passing payCallback through for the result. payBack does
 * nothing here.
 */
package app.payment.flow;

import android.app.Activity;

import app.intermodal.util.Logger;
import app.pay.ui.PayView;

import com.meta.android.mpg.payment.callback.PayCallback;
import com.meta.android.mpg.payment.model.PayInfo;

final class DefaultPayHandler implements PayHandler {

    @Override
    public void pay(Activity activity, PayInfo payInfo, PayCallback payCallback) {
        Logger.log("PayApiImpl pay", activity, payInfo, payCallback);
        PayView.getInstance().showPayView(activity, payInfo.getProductName(), payInfo.getProductCode(),
                payInfo.getProductCount(), payInfo.getPrice(), payCallback);
    }

    @Override
    public void payBack(boolean success, boolean cancel, String message) {
    }
}
