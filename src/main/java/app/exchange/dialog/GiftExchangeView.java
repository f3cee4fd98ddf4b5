/*
 * Shows a single floating dialog through which the user claims one pack or voucher. show binds the
 * views for the activity, resets the exchange button, fills either the pack or the voucher
 * section, and adds the root view to the window. The bound click listener sends the claim request.
 * Its callback reports back through onGiftReceived or onGiftFailed, which read the exchangeType
 * stored by show to decide where the received gift goes. All view fields belong to the one shared
 * instance, so each show replaces the content and listeners of the previous one.
 */
package app.exchange.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.PriceFormatter;
import app.intermodal.util.ToastUtil;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.internal.WindowManagerHelper;
import com.meta.android.mpg.payment.bean.Pack;
import com.meta.android.mpg.payment.bean.VoucherBean;

/**
 * 礼包礼券领取弹窗
 */
public final class GiftExchangeView {
    // UI views
    private TextView titleView;
    private TextView contentView;
    private Button exchangeButton;
    private ImageView closeView;
    private View rootView;

    // Pack widgets
    private RelativeLayout packLayout;
    private TextView packNameView;
    private TextView packTimeView;
    private Button packGetButton;
    private TextView packContentView;

    // Voucher widgets
    private RelativeLayout voucherLayout;
    private TextView voucherAmountView;
    private TextView voucherConditionView;
    private TextView voucherNameView;
    private TextView voucherTimeView;
    private Button voucherGetButton;
    private TextView voucherContentView;

    // State: 0 = pack, 1 = voucher
    private int exchangeType;

    // ─── Singleton ──────────────────────────────────────────────

    private GiftExchangeView() { }

    /**
     * Holder class: INSTANCE is created once, on the first getInstance call, and then kept for the
     * life of the process.
     */
    private static class GiftExchangeViewHolder {
        @SuppressLint("StaticFieldLeak")
        private static final GiftExchangeView INSTANCE = new GiftExchangeView();
    }

    public static GiftExchangeView getInstance() {
        return GiftExchangeViewHolder.INSTANCE;
    }

    // ─── View binding ───────────────────────────────────────────

    private void bindViews(Activity activity) {
        // The layout is inflated once per activity and reused. Each call looks up children on the
        // same root, and the bind methods overwrite text and listeners.
        if (rootView == null || rootView.getContext() != activity) {
            rootView = ResourceHelper.inflateLayout(activity, "mpg_welfare_view_exchange");
        }
        titleView = rootView.findViewById(ResourceHelper.getViewId(activity, "titleTv"));
        contentView = rootView.findViewById(ResourceHelper.getViewId(activity, "contentTv"));
        exchangeButton = rootView.findViewById(ResourceHelper.getViewId(activity, "exchangeBtn"));
        closeView = rootView.findViewById(ResourceHelper.getViewId(activity, "closeIv"));

        packLayout = rootView.findViewById(ResourceHelper.getViewId(activity, "packLayout"));
        packNameView = rootView.findViewById(ResourceHelper.getViewId(activity, "packNameTv"));
        packTimeView = rootView.findViewById(ResourceHelper.getViewId(activity, "packTimeTv"));
        packGetButton = rootView.findViewById(ResourceHelper.getViewId(activity, "packGetBtn"));
        packContentView = rootView.findViewById(ResourceHelper.getViewId(activity, "packContentTv"));

        // codeLayout/codeTv/copyBtn are looked up but not used
        LinearLayout codeLayout = rootView.findViewById(ResourceHelper.getViewId(activity, "codeLayout"));
        TextView codeTv = rootView.findViewById(ResourceHelper.getViewId(activity, "codeTv"));
        Button copyBtn = rootView.findViewById(ResourceHelper.getViewId(activity, "copyBtn"));

        voucherLayout = rootView.findViewById(ResourceHelper.getViewId(activity, "voucherLayout"));
        voucherAmountView = rootView.findViewById(ResourceHelper.getViewId(activity, "voucherAmountTv"));
        voucherConditionView = rootView.findViewById(ResourceHelper.getViewId(activity, "voucherConditionTv"));
        voucherNameView = rootView.findViewById(ResourceHelper.getViewId(activity, "voucherNameTv"));
        voucherTimeView = rootView.findViewById(ResourceHelper.getViewId(activity, "voucherTimeTv"));
        voucherGetButton = rootView.findViewById(ResourceHelper.getViewId(activity, "voucherGetBtn"));
        voucherContentView = rootView.findViewById(ResourceHelper.getViewId(activity, "voucherContentTv"));
    }

    // ─── Content binding ────────────────────────────────────────

    private void bindPack(Activity activity, Pack pack) {
        // Only one of the two sections is shown, because the shared layout may still show the
        // voucher section from an earlier show.
        voucherLayout.setVisibility(View.GONE);
        packLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE hides the per-item button but keeps its space in the layout;
        // exchangeButton is the one that claims.
        packGetButton.setVisibility(View.INVISIBLE);
        titleView.setText(ResourceHelper.getString(activity, "mpg_pack_exchange"));
        contentView.setText(PriceFormatter.formatPrice(pack.getPrice(), pack.getPriceType()));
        packNameView.setText(pack.getName());
        packTimeView.setText(pack.getValidity());
        packContentView.setText(pack.getPropDesc());
        // Replaces the previous listener, so a click claims this pack; show has already reset the
        // button text and background.
        exchangeButton.setOnClickListener(new PackClickListener(this, pack, activity));
    }

    private void bindVoucher(Activity activity, VoucherBean voucher) {
        packLayout.setVisibility(View.GONE);
        voucherLayout.setVisibility(View.VISIBLE);
        voucherGetButton.setVisibility(View.INVISIBLE);
        voucherContentView.setVisibility(View.INVISIBLE);

        titleView.setText(ResourceHelper.getString(activity, "mpg_voucher_exchange"));
        contentView.setText(PriceFormatter.formatPrice(voucher.getPrice(), voucher.getPriceType()));

        // A positive value wins; otherwise the cut is used, so value 0 with cut 500 gives a
        // discount of 500.
        int discount = voucher.getValue() > 0 ? voucher.getValue() : voucher.getCut();

        if (voucher.getTotal() > 0) {
            voucherAmountView.setText(PriceFormatter.formatAmount(discount));
            // Integer division drops the remainder: a total of 1999 passes 19 to the threshold
            // string.
            voucherConditionView.setText(ResourceHelper.getFormattedString(activity, "mpg_voucher_threshold", voucher.getTotal() / 100));
        } else {
            voucherAmountView.setText(PriceFormatter.formatAmount(discount));
            voucherConditionView.setText(ResourceHelper.getString(activity, "mpg_voucher_threshold_none"));
        }

        // Shrink the first character of the amount.
        Spannable amountText = new SpannableString(voucherAmountView.getText());
        // AbsoluteSizeSpan(12) sets the first character to 12 pixels; the span over 0..1 needs the
        // amount text to hold at least one character.
        amountText.setSpan(new AbsoluteSizeSpan(12), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        voucherAmountView.setText(amountText);

        if (voucher.getTotal() > 0) {
            voucherConditionView.setText(ResourceHelper.getFormattedString(activity, "mpg_voucher_threshold", voucher.getTotal() / 100));
        } else {
            voucherConditionView.setText(ResourceHelper.getString(activity, "mpg_voucher_threshold_none"));
        }

        voucherNameView.setText(voucher.getName());
        voucherTimeView.setText(voucher.getValidity());
        // Replaces any earlier listener, pack or voucher, with one bound to this voucher.
        exchangeButton.setOnClickListener(new VoucherClickListener(this, voucher, activity));
    }

    // ─── Exchange outcomes ──────────────────────────────────────

    final void onGiftReceived(Activity activity, Object gift) {
        // Greys the button, drops its listener so a second click sends no request, and shows the
        // success toast before routing the gift.
        exchangeButton.setText(ResourceHelper.getString(activity, "mpg_gift_received"));
        exchangeButton.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_btn_big_round_rect_gray"));
        exchangeButton.setOnClickListener(null);
        ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_gift_get_success"));

        // Routing follows exchangeType, not the gift's class: 0 passes the gift to WelfarePanel,
        // and 1 casts it to VoucherBean for VoucherManager, so type 1 requires a VoucherBean gift.
        if (exchangeType == 0) {
            WelfarePanel.getInstance().addReceived(gift);
        } else if (exchangeType == 1) {
            VoucherManager.shared().onVoucherReceived((VoucherBean) gift);
        } else {
            // Any other type returns before removeView, so the dialog stays on screen with the
            // greyed button.
            return;
        }
        WindowManagerHelper.getInstance().removeView(activity, rootView);
    }

    final void onGiftFailed(Context context) {
        // Only shows a toast; the button stays active and keeps its listener, so the user can try
        // again.
        ToastUtil.show(context, ResourceHelper.getString(context, "mpg_gift_get_fail"));
    }

    // ─── Entry point ────────────────────────────────────────────

    public void show(final Activity activity, Object gift, int type) {
        // Stored on the shared instance and read later by onGiftReceived when a claim completes;
        // it comes from the caller's type, and only 0 and 1 are acted on there.
        this.exchangeType = type;

        // Must run first, since every later step uses the fields it sets.
        bindViews(activity);
        // A gift received earlier left the button greyed with the received text.
        exchangeButton.setText(ResourceHelper.getString(activity, "mpg_exchange"));
        exchangeButton.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_selector_btn_big_round_rect_orange"));

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing passes null to WelfarePanel.addReceived, the same call that a received
                // type-0 gift makes with the gift itself.
                WelfarePanel.getInstance().addReceived(null);
                WindowManagerHelper.getInstance().removeView(activity, rootView);
            }
        });

        // VoucherBean is tested first; anything that is neither type, null included, only gets the
        // failure toast, and the view is still added below.
        if (gift instanceof VoucherBean) {
            bindVoucher(activity, (VoucherBean) gift);
        } else if (gift instanceof Pack) {
            bindPack(activity, (Pack) gift);
        } else {
            onGiftFailed(activity);
        }

        WindowManagerHelper.getInstance().addView(activity, rootView, 7);
    }
}
