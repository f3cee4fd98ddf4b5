/*
 * Click handler for the pack claim: it skips clicks that ClickGuard reports as fast for the view's
 * id, otherwise asks GiftApi to bind the pack's prop id and passes itself to the callback.
 */
package app.exchange.dialog;

import android.app.Activity;
import android.view.View;

import app.common.util.ClickGuard;

import com.meta.android.mpg.payment.bean.Pack;

// ─── Click listeners ────────────────────────────────────────────

class PackClickListener implements View.OnClickListener {
    /**
     * Package-private so PackGiftCallback can reach the dialog, pack and activity.
     */
    final GiftExchangeView exchangeView;
    final Pack pack;
    final Activity activity;

    PackClickListener(GiftExchangeView exchangeView, Pack pack, Activity activity) {
        this.exchangeView = exchangeView;
        this.pack = pack;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (ClickGuard.isFastClick(view.getId())) return;
        GiftApi.bindGiftBag(pack.getPropId(), new PackGiftCallback(this));
    }
}
