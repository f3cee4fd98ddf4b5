/*
 * Strategy for running a payment: pay() starts one, and payBack() carries an outside result back
 * into the active flow.
 */
package app.payment.flow;

import android.app.Activity;

import com.meta.android.mpg.payment.callback.PayCallback;
import com.meta.android.mpg.payment.model.PayInfo;

public interface PayHandler {

    void pay(Activity activity, PayInfo payInfo, PayCallback payCallback);

    void payBack(boolean success, boolean cancel, String message);
}
