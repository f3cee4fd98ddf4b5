/*
 * Shows a floating panel that lists the player's vouchers or gift packs and lets the player claim
 * free items in place or hand paid ones to GiftExchangeView. show fetches one kind through
 * GiftApi, stores the result in voucherItem or packItem, then refreshVouchers or refreshPacks
 * rebuilds the received, available and locked sections and adds rootView to the window. A paid
 * item records its list position in pendingIndex and removes the panel; addReceived later puts the
 * obtained item at the head of the received list, drops that position from the available list, and
 * redraws. show must run before addReceived, because addReceived uses the activity and rootView
 * that show sets.
 */
package app.exchange.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.ClickGuard;
import app.common.util.PriceFormatter;
import app.intermodal.util.ScreenUtils;
import app.intermodal.util.ToastUtil;
import app.pay.view.PayFeatureView;

import com.meta.android.mpg.foundation.internal.WindowManagerHelper;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.payment.bean.AllPackBean;
import com.meta.android.mpg.payment.bean.AllVoucherBean;
import com.meta.android.mpg.payment.bean.GiftBean;
import com.meta.android.mpg.payment.bean.Pack;
import com.meta.android.mpg.payment.bean.VoucherBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one shared instance (see getInstance), so every field below carries state between shows
 * and across activities.
 */
public final class WelfarePanel {

    /**
     * Panel root that is added to and removed from the window; it is replaced only when the
     * activity changes (see bindViews).
     */
    View rootView;
    private TextView titleView;
    private LinearLayout receivedLayout;
    private LinearLayout availableLayout;
    private LinearLayout lockedLayout;
    private ImageView closeButton;
    private LinearLayout.LayoutParams itemParams;
    /**
     * Last fetched voucher data; addReceived edits these lists in place and refreshVouchers
     * redraws from them.
     */
    private AllVoucherBean.Item voucherItem;
    /**
     * Last fetched pack data, used the same way as voucherItem by addReceived and refreshPacks.
     */
    private AllPackBean.Item packItem;
    /**
     * Position of the paid item sent to GiftExchangeView, or -1 when none is pending; show resets
     * it and addReceived consumes it.
     */
    int pendingIndex;
    /**
     * Activity the panel was last shown on; used for resources, window calls and dialogs.
     */
    Activity activity;

    private WelfarePanel() {
    }

    /**
     * Builds one pack row and returns null when the obtain status is neither 1 nor 2, so callers
     * skip that pack instead of adding a row.
     */
    private View createPackView(final Context context, final Pack pack, final int position) {
        final View itemView = ResourceHelper.inflate(context, "mpg_welfare_view_item_pack");
        final PackHolder holder = PackHolder.create(itemView);
        holder.nameTv.setText(pack.getName());
        holder.timeTv.setText(pack.getValidity());
        holder.contentTv.setText(pack.getPropDesc());
        // Status 1 means the pack is already obtained, so updateButton receives the stored code
        // and shows the code row with a copy button.
        if (1 == pack.getObtainStatus()) {
            updateButton(holder, pack.getPrice(), pack.getPriceType(), pack.getCode());
        } else if (2 == pack.getObtainStatus()) {
            updateButton(holder, pack.getPrice(), pack.getPriceType(), null);
            holder.getButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ClickGuard.isRepeatedClick(v.getId())) {
                        return;
                    }
                    // For a free pack (price 0 or less) the claim happens here through
                    // receivePack, and the panel stays open.
                    if (pack.getPrice() > 0) {
                        // paid packs go through the exchange view; the index is used once the purchase completes
                        pendingIndex = position;
                        GiftExchangeView.getInstance().show(activity, pack, 0);
                        WindowManagerHelper.getInstance().removeView(activity, rootView);
                    } else {
                        receivePack(context, holder, pack);
                    }
                }
            });
        } else {
            // An unknown status yields no row; the inflated view is dropped.
            return null;
        }
        return itemView;
    }

    /**
     * Builds one voucher row for status 1 (received), 2 (claimable) or 3 (locked); any other
     * status returns null and the caller skips it.
     */
    private View createVoucherView(final Context context, final VoucherBean voucher, final int position) {
        final View itemView = ResourceHelper.inflate(context, "mpg_welfare_view_item_voucher");
        final VoucherHolder holder = new VoucherHolder(itemView);
        // The face amount is value when it is positive, otherwise cut; for example value 0 and cut
        // 300 gives 300.
        final int amount = voucher.getValue() > 0 ? voucher.getValue() : voucher.getCut();
        // A positive total means a spending threshold. It is divided by 100 with integer division
        // before formatting, so a total of 5000 shows 50 and 5050 also shows 50.
        if (voucher.getTotal() > 0) {
            holder.amountTv.setText(PriceFormatter.formatAmount(amount));
            holder.conditionTv.setText(ResourceHelper.formatString(context, "mpg_voucher_threshold", voucher.getTotal() / 100));
        } else {
            holder.amountTv.setText(PriceFormatter.formatAmount(amount));
            holder.conditionTv.setText(ResourceHelper.getString(context, "mpg_voucher_threshold_none"));
        }
        // shrink the leading currency sign
        final Spannable span = new SpannableString(holder.amountTv.getText());
        // AbsoluteSizeSpan(12) sets the first character to 12 pixels. This assumes the formatted
        // amount is not empty.
        span.setSpan(new AbsoluteSizeSpan(12), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.amountTv.setText(span);
        holder.nameTv.setText(voucher.getName());
        holder.timeTv.setText(voucher.getValidity());
        // Received vouchers hide both the claim area and the lock icon.
        if (1 == voucher.getObtainStatus()) {
            holder.getLayout.setVisibility(View.GONE);
            holder.lockedIcon.setVisibility(View.GONE);
        } else if (2 == voucher.getObtainStatus()) {
            holder.getLayout.setVisibility(View.VISIBLE);
            holder.contentTv.setText(PriceFormatter.formatPrice(voucher.getPrice(), voucher.getPriceType()));
            holder.getButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ClickGuard.isRepeatedClick(v.getId())) {
                        return;
                    }
                    // Paid vouchers take the same path as paid packs: record the position, open
                    // GiftExchangeView, and close this panel until addReceived shows it again.
                    if (voucher.getPrice() > 0) {
                        pendingIndex = position;
                        GiftExchangeView.getInstance().show(activity, voucher, 0);
                        WindowManagerHelper.getInstance().removeView(activity, rootView);
                    } else {
                        // A free voucher is bound directly. The row then changes to the gray
                        // received button with no click listener.
                        GiftApi.bindVoucher(voucher.getPropId(), new RequestCallback<GiftBean>() {

                            @Override
                            public void onSuccess(GiftBean giftBean) {
                                // Success needs a non-null bean, isSuccess, and non-null data
                                // together; anything else falls to the error toast.
                                if (giftBean != null && giftBean.isSuccess()
                                        && giftBean.getData() != null) {
                                    holder.getButton.setText(ResourceHelper.getString(context, "mpg_gift_received"));
                                    holder.getButton.setBackgroundResource(
                                            ResourceHelper.getDrawableId(activity, "mpg_btn_big_round_rect_gray"));
                                    holder.getButton.setOnClickListener(null);
                                    // Marked in the stored list too, so a redraw keeps it received.
                                    voucher.setObtainStatus(1);
                                    ToastUtil.showToast(context, ResourceHelper.getString(context, "mpg_gift_get_success"));
                                } else {
                                    // The server's return message is shown when there is one;
                                    // otherwise the generic failure string is used.
                                    if (giftBean != null && !TextUtils.isEmpty(giftBean.getReturnMsg())) {
                                        ToastUtil.showToast(context, giftBean.getReturnMsg());
                                    } else {
                                        ToastUtil.showToast(context, ResourceHelper.getString(context, "mpg_gift_get_fail"));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                ToastUtil.showToast(context, ResourceHelper.getString(context, "mpg_gift_get_fail"));
                            }

                        });
                    }
                }

            });
        } else if (3 == voucher.getObtainStatus()) {
            // Locked vouchers hide the claim area, show the lock icon, and recolor the left block
            // gray with white text.
            holder.getLayout.setVisibility(View.GONE);
            holder.lockedIcon.setVisibility(View.VISIBLE);
            holder.leftLayout.setBackgroundColor(Color.LTGRAY);
            holder.amountTv.setTextColor(Color.WHITE);
            holder.conditionTv.setTextColor(Color.WHITE);
        } else {
            // An unknown status yields no row.
            return null;
        }
        return itemView;
    }

    /**
     * Redraws the pack sections from packItem and re-adds rootView to the window. When there is no
     * data, or both lists are empty, the panel is removed and showError is used with type 1.
     */
    private void refreshPacks() {
        if (packItem == null) {
            showError(ResourceHelper.getString(activity, "mpg_pack_null"), 1);
            return;
        }
        // An empty received list with a non-empty available list still shows the panel.
        if (isEmpty(packItem.getReceived()) && isEmpty(packItem.getAvailable())) {
            showError(ResourceHelper.getString(activity, "mpg_pack_null"), 1);
            return;
        }
        // Packs have no locked list, so that section is always hidden here. This matters because
        // the same rootView also serves vouchers.
        lockedLayout.setVisibility(View.GONE);
        final List<Pack> received = packItem.getReceived();
        if (isEmpty(received)) {
            receivedLayout.setVisibility(View.GONE);
        } else {
            receivedLayout.setVisibility(View.VISIBLE);
            // the first child is the section header
            receivedLayout.removeViews(1, receivedLayout.getChildCount() - 1);
            int index = 0;
            for (final Pack pack : received) {
                final View itemView = createPackView(activity, pack, index++);
                if (itemView != null) {
                    receivedLayout.addView(itemView, getItemParams());
                }
            }
        }
        // Available packs are rebuilt the same way as received ones. Indexes restart at 0 for each
        // section.
        final List<Pack> available = packItem.getAvailable();
        if (isEmpty(available)) {
            availableLayout.setVisibility(View.GONE);
        } else {
            availableLayout.setVisibility(View.VISIBLE);
            availableLayout.removeViews(1, availableLayout.getChildCount() - 1);
            int index = 0;
            for (final Pack pack : available) {
                final View itemView = createPackView(activity, pack, index++);
                if (itemView != null) {
                    availableLayout.addView(itemView, getItemParams());
                }
            }
        }
        // The panel is added only after the sections are rebuilt. refreshPacks is also the redraw
        // path after addReceived.
        WindowManagerHelper.getInstance().addView(activity, rootView, 6);
    }

    /**
     * Refreshes the child view references from rootView each time, so they always belong to the
     * current root.
     */
    private void bindViews(final Activity activity) {
        // The root view is inflated once per activity and reused across its shows; its child views
        // are looked up again on every show.
        if (rootView == null || rootView.getContext() != activity) {
            rootView = ResourceHelper.inflate(activity, "mpg_welfare_view_gift_list");
        }
        titleView = rootView.findViewById(ResourceHelper.getViewId(activity, "titleTv"));
        receivedLayout = rootView.findViewById(ResourceHelper.getViewId(activity, "receivedLayout"));
        availableLayout = rootView.findViewById(ResourceHelper.getViewId(activity, "availableLayout"));
        lockedLayout = rootView.findViewById(ResourceHelper.getViewId(activity, "lockedLayout"));
        closeButton = rootView.findViewById(ResourceHelper.getViewId(activity, "closeIv"));
    }

    /**
     * Claims a free pack through GiftApi.bindGiftBag and updates the row in place according to the
     * result.
     */
    private void receivePack(final Context context, final PackHolder holder, final Pack pack) {
        GiftApi.bindGiftBag(pack.getPropId(), new RequestCallback<GiftBean>() {

            // Restores the unclaimed look and shows msg, or the generic failure text when msg is
            // empty. The existing click listener is kept, so the player can tap again.
            private void fail(String msg) {
                updateButton(holder, pack.getPrice(), pack.getPriceType(), null);
                ToastUtil.showToast(context, TextUtils.isEmpty(msg) ?
                        ResourceHelper.getString(context, "mpg_gift_get_fail") : msg);
            }

            @Override
            public void onSuccess(GiftBean giftBean) {
                String errorMsg = null;
                // Reads the claim code from the data map under the key "propOringinal". A failed
                // cast or any other throw in this block ends in fail(null).
                if (giftBean != null && giftBean.isSuccess() && giftBean.getData() != null) {
                    try {
                        // The code is passed as read, so a null or empty code makes updateButton
                        // show the unclaimed look.
                        String code = (String) giftBean.getData().get("propOringinal");
                        updateButton(holder, pack.getPrice(), pack.getPriceType(), code);
                        // The stored pack is marked too, so a redraw by addReceived keeps it
                        // received.
                        pack.setObtainStatus(1);
                        pack.setCode(code);
                        ToastUtil.showToast(context, ResourceHelper.getString(context, "mpg_gift_get_success"));
                        return;
                    } catch (Throwable e) {
                        // an unreadable result is reported as a plain failure
                    }
                } else if (giftBean != null && !TextUtils.isEmpty(giftBean.getReturnMsg())) {
                    // A server message is kept only when the response was not a success; otherwise
                    // errorMsg stays null.
                    errorMsg = giftBean.getReturnMsg();
                }
                // This is reached for every non-success response and for an exception in the try
                // block; the success path returns earlier.
                fail(errorMsg);
            }

            @Override
            public void onFailure(String msg) {
                // The transport message is ignored, and the generic failure text is shown instead.
                fail(null);
            }

        });
    }

    /**
     * Sets a pack row to its received state when code is non-empty, and otherwise to its claimable
     * state. In both cases the code row and copy button match the state.
     */
    private void updateButton(PackHolder holder, final int price, final int priceType,
                              final String code) {
        final Context context = holder.view.getContext();
        // A null or zero-length code counts as not received.
        if (code != null && code.length() > 0) {
            holder.getButton.setText(ResourceHelper.getString(context, "mpg_gift_received"));
            holder.getButton.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_btn_big_round_rect_gray"));
            holder.getButton.setOnClickListener(null);
            holder.conditionTv.setText("");
            holder.codeLayout.setVisibility(View.VISIBLE);
            holder.codeTv.setText(code);
            // The listener captures this code, so copying always uses the code the row was drawn
            // with.
            holder.copyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToastUtil.copyToClipboard(context, code);
                    ToastUtil.showToast(context, ResourceHelper.getString(context, "mpg_copy_code_toast"));
                }

            });
        } else {
            // The claimable state does not touch getButton's click listener. Whatever
            // createPackView attached stays active.
            holder.getButton.setText(ResourceHelper.getString(context, "mpg_get_right_now"));
            holder.getButton.setBackgroundResource(ResourceHelper.getDrawableId(activity,
                    "mpg_selector_btn_big_round_rect_orange"));
            holder.conditionTv.setText(PriceFormatter.formatPrice(price, priceType));
            holder.codeLayout.setVisibility(View.GONE);
            holder.codeTv.setText("");
            holder.copyButton.setOnClickListener(null);
        }
    }

    /**
     * Removes the panel first, then hands the message and type to PayFeatureView. Packs use type 1
     * and vouchers use type 2.
     */
    private void showError(String errorMsg, int type) {
        WindowManagerHelper.getInstance().removeView(activity, rootView);
        PayFeatureView.getInstance().showNullState(errorMsg, type);
    }

    /**
     * Treats null and empty lists the same, so callers can hide a section for either case.
     */
    private boolean isEmpty(List items) {
        return items == null || items.size() == 0;
    }

    /**
     * Every caller shares the same instance and therefore the same fields.
     */
    public static WelfarePanel getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The instance is created when this nested class is first used, which is on the first
     * getInstance call. Class initialization makes that creation happen only once.
     */
    private static class SingletonHolder {

        /**
         * Lint is suppressed because the static instance keeps references to an Activity and its
         * views.
         */
        @SuppressLint("StaticFieldLeak")
        private static final WelfarePanel instance = new WelfarePanel();

    }

    /**
     * Lazily builds the row layout params with full width, wrapped height and an 8dp top margin.
     * The same params object is reused for every row afterwards.
     */
    private LinearLayout.LayoutParams getItemParams() {
        if (itemParams == null) {
            itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The dp-to-pixel conversion uses the activity current on the first call, and the
            // cached value is kept for later shows.
            itemParams.topMargin = ScreenUtils.dpToPx(activity, 8.0f);
        }
        return itemParams;
    }

    /**
     * Base for the row holders; it keeps the row root and resolves child views by resource name.
     */
    private static class BaseHolder {

        public final View view;

        public BaseHolder(View view) {
            this.view = view;
        }

        /**
         * Turns the string id into a numeric id with the parent's context. The return type T is
         * inferred from the assignment target.
         */
        public <T extends View> T findView(View parent, String id) {
            return parent.findViewById(ResourceHelper
                    .getViewId(parent.getContext(), id));
        }

    }

    /**
     * Holds the views of one pack row; createPackView, updateButton and receivePack read them.
     */
    private static class PackHolder extends BaseHolder {

        TextView nameTv;
        TextView timeTv;
        Button getButton;
        TextView conditionTv;
        TextView contentTv;
        LinearLayout codeLayout;
        TextView codeTv;
        Button copyButton;

        /**
         * Looks up every child once, so later updates do not search the row again.
         */
        public PackHolder(View rootView) {
            super(rootView);
            nameTv = findView(rootView, "packNameTv");
            timeTv = findView(rootView, "packTimeTv");
            getButton = findView(rootView, "packGetBtn");
            conditionTv = findView(rootView, "packConditionTv");
            contentTv = findView(rootView, "packContentTv");
            codeLayout = findView(rootView, "codeLayout");
            codeTv = findView(rootView, "codeTv");
            copyButton = findView(rootView, "copyBtn");
        }

        /**
         * Factory used by createPackView; it is equivalent to calling the constructor.
         */
        public static PackHolder create(View rootView) {
            return new PackHolder(rootView);
        }

    }

    /**
     * Holds the views of one voucher row; createVoucherView reads these in all three status
     * branches.
     */
    static class VoucherHolder extends BaseHolder {

        LinearLayout leftLayout;
        TextView amountTv;
        TextView conditionTv;
        TextView nameTv;
        TextView timeTv;
        LinearLayout getLayout;
        Button getButton;
        TextView contentTv;
        ImageView lockedIcon;

        /**
         * Resolves the voucher row children by name; the left block and lock icon are needed for
         * the locked style.
         */
        public VoucherHolder(View rootView) {
            super(rootView);
            leftLayout = findView(rootView, "voucherInLeft");
            amountTv = findView(rootView, "voucherAmountTv");
            conditionTv = findView(rootView, "voucherConditionTv");
            nameTv = findView(rootView, "voucherNameTv");
            timeTv = findView(rootView, "voucherTimeTv");
            getLayout = findView(rootView, "voucherGetLayout");
            getButton = findView(rootView, "voucherGetBtn");
            contentTv = findView(rootView, "voucherContentTv");
            lockedIcon = findView(rootView, "lockedIv");
        }

    }

    /**
     * Redraws all three voucher sections from voucherItem and re-adds rootView. When there is no
     * data, or all three lists are empty, it reports through showError with type 2.
     */
    private void refreshVouchers() {
        if (voucherItem == null) {
            showError(ResourceHelper.getString(activity, "mpg_voucher_null"), 2);
            return;
        }
        // Any one non-empty list, including only the locked list, is enough to show the panel.
        if (isEmpty(voucherItem.getReceived()) && isEmpty(voucherItem.getAvailable())
                && isEmpty(voucherItem.getLocked())) {
            showError(ResourceHelper.getString(activity, "mpg_voucher_null"), 2);
            return;
        }
        final List<VoucherBean> received = voucherItem.getReceived();
        if (isEmpty(received)) {
            receivedLayout.setVisibility(View.GONE);
        } else {
            receivedLayout.setVisibility(View.VISIBLE);
            receivedLayout.removeViews(1, receivedLayout.getChildCount() - 1);
            int index = 0;
            for (final VoucherBean voucher : received) {
                final View itemView = createVoucherView(activity, voucher, index++);
                if (itemView != null) {
                    receivedLayout.addView(itemView, getItemParams());
                }
            }
        }
        final List<VoucherBean> available = voucherItem.getAvailable();
        if (isEmpty(available)) {
            availableLayout.setVisibility(View.GONE);
        } else {
            availableLayout.setVisibility(View.VISIBLE);
            availableLayout.removeViews(1, availableLayout.getChildCount() - 1);
            int index = 0;
            for (final VoucherBean voucher : available) {
                final View itemView = createVoucherView(activity, voucher, index++);
                if (itemView != null) {
                    availableLayout.addView(itemView, getItemParams());
                }
            }
        }
        // The locked section is filled only here; refreshPacks always hides it.
        final List<VoucherBean> locked = voucherItem.getLocked();
        if (isEmpty(locked)) {
            lockedLayout.setVisibility(View.GONE);
        } else {
            lockedLayout.setVisibility(View.VISIBLE);
            lockedLayout.removeViews(1, lockedLayout.getChildCount() - 1);
            int index = 0;
            for (final VoucherBean voucher : locked) {
                final View itemView = createVoucherView(activity, voucher, index++);
                if (itemView != null) {
                    lockedLayout.addView(itemView, getItemParams());
                }
            }
        }
        // As with packs, the panel goes into the window only after every section is rebuilt.
        WindowManagerHelper.getInstance().addView(activity, rootView, 6);
    }

    /**
     * Entry point that binds views, resets pending state, sets the title and close action, then
     * fetches data. The panel appears only after a successful fetch leads to a refresh.
     */
    public void show(final Activity activity, final boolean isVoucher) {
        // Stored before bindViews, because later refreshes, callbacks and getItemParams read this
        // field.
        this.activity = activity;
        bindViews(activity);
        // Clears any pending paid item left over from an earlier show, so a stale index cannot
        // remove an item later.
        pendingIndex = -1;
        // Close only removes the panel. The fetched data and pendingIndex stay in the fields.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WindowManagerHelper.getInstance().removeView(activity, rootView);
            }

        });
        // isVoucher chooses which request is made and which refresh method draws the result.
        if (isVoucher) {
            titleView.setText(ResourceHelper.getString(activity, "mpg_voucher"));
            GiftApi.fetchVouchers(new RequestCallback<AllVoucherBean>() {

                @Override
                public void onSuccess(AllVoucherBean allVoucherBean) {
                    // Only a successful response with data replaces voucherItem. Otherwise the
                    // previous data stays in place while showError runs.
                    if (allVoucherBean != null && allVoucherBean.isSuccess()
                            && allVoucherBean.getData() != null) {
                        voucherItem = allVoucherBean.getData();
                        refreshVouchers();
                    } else {
                        showError(ResourceHelper.getString(activity, "mpg_voucher_null"), 2);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // A network failure gets the same empty-state message as an empty response.
                    showError(ResourceHelper.getString(activity, "mpg_voucher_null"), 2);
                }

            });
        } else {
            titleView.setText(ResourceHelper.getString(activity, "mpg_pack"));
            GiftApi.fetchGiftBags(new RequestCallback<AllPackBean>() {

                @Override
                public void onSuccess(AllPackBean allPackBean) {
                    if (allPackBean != null && allPackBean.isSuccess() && allPackBean.getData() != null) {
                        packItem = allPackBean.getData();
                        refreshPacks();
                    } else {
                        showError(ResourceHelper.getString(activity, "mpg_pack_null"), 1);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    showError(ResourceHelper.getString(activity, "mpg_pack_null"), 1);
                }

            });
        }
    }

    /**
     * Moves a newly obtained voucher or pack into the received list and redraws the panel.
     */
    public void addReceived(final Object obj) {
        // A null item only re-adds the existing panel without changing any data, as when returning
        // with nothing obtained.
        if (obj == null) {
            WindowManagerHelper.getInstance().addView(activity, rootView, 6);
            return;
        }
        // An object that is neither VoucherBean nor Pack is ignored entirely, and the panel is not
        // re-added.
        if (obj instanceof VoucherBean) {
            final VoucherBean voucher = (VoucherBean) obj;
            // With existing data, the new voucher is put first in the received list; a new list is
            // created when received is null.
            if (voucherItem != null) {
                if (voucherItem.getReceived() != null) {
                    voucherItem.getReceived().add(0, voucher);
                } else {
                    voucherItem.setReceived(new ArrayList<>(Collections.singletonList(voucher)));
                }
                // Removes the pending available entry only while its index is in range, then
                // resets it to -1. For example, pendingIndex 2 on a list of 5 removes the third
                // entry, while pendingIndex 5 removes nothing.
                if (voucherItem.getAvailable() != null
                        && pendingIndex >= 0 && pendingIndex < voucherItem.getAvailable().size()) {
                    voucherItem.getAvailable().remove(pendingIndex);
                    pendingIndex = -1;
                }
            } else {
                // Without earlier data, a fresh item holding just this voucher is created;
                // available and locked are left unset.
                voucherItem = new AllVoucherBean.Item();
                voucherItem.setReceived(new ArrayList<>(Collections.singletonList(voucher)));
            }
            // Redraws and re-adds the panel that was removed when the exchange view opened.
            refreshVouchers();
        } else if (obj instanceof Pack) {
            final Pack pack = (Pack) obj;
            // Packs follow the same steps as vouchers: insert at the head of received, then drop
            // the pending available entry.
            if (packItem != null) {
                if (packItem.getReceived() != null) {
                    packItem.getReceived().add(0, pack);
                } else {
                    packItem.setReceived(new ArrayList<>(Collections.singletonList(pack)));
                }
                // The same bounds check as for vouchers keeps an out-of-range index from throwing.
                if (packItem.getAvailable() != null
                        && pendingIndex >= 0 && pendingIndex < packItem.getAvailable().size()) {
                    packItem.getAvailable().remove(pendingIndex);
                    pendingIndex = -1;
                }
            } else {
                // A fresh pack item holds only this pack, so refreshPacks shows only the received
                // section.
                packItem = new AllPackBean.Item();
                packItem.setReceived(new ArrayList<>(Collections.singletonList(pack)));
            }
            // Redraws the pack sections and returns the panel to the window.
            refreshPacks();
        }
    }

}
