/*
 * Pay flow used inside the host channel. It hands the order to PayInvoker, registering the
 * activity on every call, and routes payBack results to the same invoker before logging.
 */
package app.payment.flow;

import android.app.Activity;

import app.intermodal.util.Logger;
import app.pay.ui.PayInvoker;

import com.meta.android.mpg.payment.callback.PayCallback;
import com.meta.android.mpg.payment.model.PayInfo;

final class SdkPayHandler implements PayHandler {

    private static final String TAG = "fsasGG";

    @Override
    public void pay(Activity activity, PayInfo payInfo, PayCallback payCallback) {
        Logger.log(TAG, "pay", activity, payInfo, payCallback);
        // Registration runs on every pay() call, just before the order is passed on, not once per
        // handler.
        PayInvoker.getInstance().register(activity);
        PayInvoker.getInstance().pay(activity, payInfo.getProductName(),
                payInfo.getProductCode(), payInfo.getProductCount(), payInfo.getPrice(), payCallback);
    }

    @Override
    public void payBack(boolean success, boolean cancel, String message) {
        PayInvoker.getInstance().payBack(success, cancel, message);
        Logger.log(TAG, "payBack");
    }
}
