/*
 * Turns the pack-bind response into a dialog outcome: a successful response with data marks the
 * pack obtained, stores its code and reports it received; anything else reports failure.
 */
package app.exchange.dialog;

import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.payment.bean.GiftBean;

// ─── API callbacks ──────────────────────────────────────────────

class PackGiftCallback implements RequestCallback<GiftBean> {
    final PackClickListener listener;

    PackGiftCallback(PackClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(GiftBean gift) {
        if (gift != null && gift.isSuccess() && gift.getData() != null) {
            try {
                // Any Throwable in these three steps ends in the failure toast, including a
                // ClassCastException when the code value is not a String, but status 1 may already
                // be set on the pack.
                listener.pack.setObtainStatus(1);
                listener.pack.setCode((String) gift.getData().get("propOringinal"));
                listener.exchangeView.onGiftReceived(listener.activity, listener.pack);
            } catch (Throwable t) {
                listener.exchangeView.onGiftFailed(listener.activity);
            }
        } else {
            listener.exchangeView.onGiftFailed(listener.activity);
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        listener.exchangeView.onGiftFailed(listener.activity);
    }
}
