/*
 * Shows a single payment sheet over the host Activity, lets the user pick a voucher and one of two
 * pay channels, and reports the outcome through a PayCallback. showPayView validates its input and
 * then builds and adds the view on the main thread. The pay button hands a PayRequest to the
 * callback's onPay and arms a 3-second timeout. Whichever of PayRequest.fill or timeout runs first
 * settles that attempt. fill places the order and starts the chosen channel. Voucher loading runs
 * asynchronously and rewrites the voucher fields and the button amount when it answers.
 */
package app.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.AppChecker;
import app.common.util.ClickGuard;
import app.intermodal.util.Logger;
import app.common.util.PriceFormatter;
import app.intermodal.util.ToastUtil;
import app.exchange.dialog.VoucherManager;
import app.payment.flow.PayTracker;
import app.pay.ui.channel.PayChannelFactory;

import com.meta.android.mpg.foundation.internal.WindowManagerHelper;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.payment.bean.AllVoucherBean;
import com.meta.android.mpg.payment.bean.PayBean;
import com.meta.android.mpg.payment.bean.VoucherBean;
import com.meta.android.mpg.payment.callback.PayCallback;
import com.meta.android.mpg.payment.callback.PayParams;

import java.util.List;
import java.util.Map;

public final class PayView {

    private static final String TAG = "gafsgg";

    /**
     * Bound to the main looper, so posted work touches views on the UI thread. The 3-second
     * timeouts are queued here and cleared with removeCallbacksAndMessages(null).
     */
    private final Handler handler;

    private PayCallback callback;
    /**
     * Rebuilt by each initPayView, so it stays null until the sheet has been shown once.
     */
    private PayRequest payRequest;

    // 支付界面
    private View payView;
    private ImageView closeButton;
    private TextView titleText;
    private TextView amountText;
    private LinearLayout voucherLayout;
    private TextView voucherText;
    private RelativeLayout wxpayLayout;
    private ImageView wxpayIcon;
    private RelativeLayout alipayLayout;
    private ImageView alipayIcon;
    private LinearLayout payLayout;
    private TextView payButton;
    /**
     * Lives as long as the singleton, so initPayView restores the last chosen channel instead of
     * the default set in showPayView.
     */
    private boolean wxPaySelected = true;
    /**
     * Filled from the "o" key in PayRequest.fill and used only for tracking; it keeps the previous
     * order's id until the next fill.
     */
    private String orderId = "";
    private Activity activity;
    /**
     * 支付金额
     */
    private int amount;
    /**
     * 代金券
     */
    private VoucherBean voucher;
    /**
     * Kept in step with voucher by setVoucher and showNoVoucher and passed to onPay; when it is
     * null, String.valueOf sends the text "null" to the tracker.
     */
    private String voucherId;
    /**
     * 支付类型 1：微信 2：支付宝
     */
    private int payType;

    /**
     * 单例模式
     */
    private PayView() {
        // A main-looper handler lets showPayView be called from any thread while view work still
        // runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * lazily and once, under JVM class-init locking.
     */
    private static class InstanceHolder {
        /**
         * The single instance keeps references to the last Activity and its views after the sheet
         * closes, until the next show replaces them.
         */
        @SuppressLint("StaticFieldLeak")
        private static final PayView INSTANCE = new PayView();
    }

    public static PayView getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 显示支付界面
     *
     * @param title    商品名称
     * @param goodsId  商品标识
     * @param qty      商品购买数量
     * @param amt      商品价格
     */
    public void showPayView(final Activity activity, final String title, final String goodsId, final int qty, int amt, final PayCallback callback) {
        Logger.info("PayImpl showPayView", title, goodsId, amt, callback);
        this.activity = activity;
        this.callback = callback;
        // Later overwritten by selectPayType(wxPaySelected) in initPayView, so the remembered
        // selection decides the type, not this default.
        this.payType = 1; // 默认微信支付
        this.amount = amt;
        // Empty goodsId or title, a non-positive amount or a null callback reports code 8 at once
        // (when a callback exists) and shows no view.
        if (TextUtils.isEmpty(goodsId) || TextUtils.isEmpty(title)
                || amount <= 0 || callback == null) {
            ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_params_error"));
            if (callback != null) {
                callback.payResult(8, "pay fail");
            }
            return;
        }
        // initPayView must run before addView because it inflates payView and wires its listeners.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initPayView(activity, title, goodsId, qty, amount);
                WindowManagerHelper.getInstance().addView(activity, payView, 9);
            }
        });
    }

    /**
     * 加载代金券
     */
    private void loadVouchers() {
        // Runs asynchronously; its callbacks write voucher and voucherId and update voucherText
        // and voucherLayout, which initPayView has looked up before calling this.
        VoucherManager.shared().loadAll(new RequestCallback<AllVoucherBean.Item>() {
            @Override
            public void onSuccess(AllVoucherBean.Item result) {
                if (result == null) {
                    showNoVoucher();
                    return;
                }
                // Clears any earlier selection first, which also resets voucherId and redraws the
                // button with the undiscounted price.
                setVoucher(null);
                if (result.getReceived() != null && result.getReceived().size() > 0) {
                    // 找出满足条件的优惠最大的代金券
                    int bestVoucherIndex = findBestVoucher(result.getReceived());
                    if (bestVoucherIndex >= 0) {
                        voucher = result.getReceived().get(bestVoucherIndex);
                    } else {
                        voucher = null;
                    }
                    // 设置代金券
                    setVoucher(voucher);
                    // 绑定代金券
                    bindVoucher(activity, voucher, amount, result.getAvailable() == null ? 0 : result.getAvailable().size());
                } else if (result.getAvailable() != null && result.getAvailable().size() > 0) {
                    bindVoucher(activity, voucher, amount, result.getAvailable().size());
                } else {
                    showNoVoucher();
                }
            }

            @Override
            public void onFailure(String message) {
                showNoVoucher();
            }
        });
    }

    /**
     * 没有可用的代金券
     */
    public void showNoVoucher() {
        // setVoucher(null) already clears voucher and voucherId and redraws the button; the text
        // is then replaced with the no-voucher tip.
        setVoucher(null);
        voucherText.setText(ResourceHelper.getString(activity, "mpg_voucher_null_tips"));
        voucherLayout.setVisibility(View.VISIBLE);
        voucher = null;
        voucherId = null;
    }

    /**
     * 代金券选择界面
     */
    private void bindVoucher(final Activity activity, final VoucherBean voucher, final int payAmount, final int voucherCount) {
        // The text follows the field this.voucher, not the parameter; in both calls from
        // loadVouchers they hold the same object.
        voucherText.setText((this.voucher == null) ? ResourceHelper.getFormattedString(activity, "mpg_voucher_received_tips", voucherCount) : ResourceHelper.getFormattedString(activity, "mpg_voucher_available_tips", voucherCount));
        voucherLayout.setVisibility(View.VISIBLE);
        voucherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the full price, not the discounted one shown on the button.
                VoucherManager.shared().selectVoucher(activity, voucher, payAmount);
            }
        });
    }

    /**
     * 初始化支付界面
     */
    private void initPayView(final Activity activity, final String title,
                             final String goodsId, final int qty, final int amount) {
        // Inflated once per Activity and reused. Lookups and listeners are redone each time so the
        // listeners capture the current title, goodsId and amount.
        if (payView == null || payView.getContext() != activity) {
            // Re-inflated when the Activity changes so the view's context matches the window it is
            // added to.
            payView = ResourceHelper.inflate(activity, "mpg_pay_view_recharge");
        }
        closeButton = payView.findViewById(ResourceHelper.getId(activity, "closeIv"));
        titleText = payView.findViewById(ResourceHelper.getId(activity, "titleTv"));
        amountText = payView.findViewById(ResourceHelper.getId(activity, "amountTv"));
        voucherLayout = payView.findViewById(ResourceHelper.getId(activity, "voucherLayout"));
        voucherText = payView.findViewById(ResourceHelper.getId(activity, "voucherTv"));
        wxpayLayout = payView.findViewById(ResourceHelper.getId(activity, "wxpayLayout"));
        wxpayIcon = payView.findViewById(ResourceHelper.getId(activity, "wxpayIv"));
        alipayLayout = payView.findViewById(ResourceHelper.getId(activity, "alipayLayout"));
        alipayIcon = payView.findViewById(ResourceHelper.getId(activity, "alipayIv"));
        payLayout = payView.findViewById(ResourceHelper.getId(activity, "payLayout"));
        payButton = payView.findViewById(ResourceHelper.getId(activity, "payTv"));
        // 关闭按钮点击事件
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports code 10 and removes the view without touching payRequest or pending
                // timeouts.
                if (callback != null) {
                    // 支付结果
                    callback.payResult(10, "pay cancel");
                }
                WindowManagerHelper.getInstance().removeView(activity, payView);
            }
        });
        // Only starts the request; voucher text and the discounted amount appear when the callback
        // arrives.
        loadVouchers();
        // 设置商品名称
        titleText.setText(title);
        // 支付金额
        String payAmount = PriceFormatter.format(amount);
        // This label always shows the full price, while the pay button shows the price after the
        // voucher.
        amountText.setText(ResourceHelper.getFormattedString(activity, "mpg_amount_unit", payAmount));
        // Applies the remembered channel, setting payType and the button style and amount.
        selectPayType(wxPaySelected);
        // 微信支付
        wxpayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType(true);
            }
        });
        // 支付宝支付
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType(false);
            }
        });
        // 立即支付
        payRequest = new PayRequest(callback);
        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops repeated taps on the same view id that ClickGuard judges too fast.
                if (ClickGuard.isFastClick(v.getId())) {
                    return;
                }
                // Returns true when the selected channel's app is missing; a toast is shown and
                // the click stops here.
                if (checkPayAppInstalled()) {
                    return;
                }
                // paid is true once the previous attempt was settled by fill or timeout; resetting
                // it lets the new attempt be settled again. If the previous attempt is still open,
                // the same request is reused as is.
                if (payRequest.isPaid()) {
                    handler.removeCallbacks(new Runnable() {
                        @Override
                        public void run() {
                            payRequest.timeout();
                        }
                    });
                    // Drops every pending runnable on the handler, including the earlier 3-second
                    // timeout.
                    handler.removeCallbacksAndMessages(null);
                    payRequest.reset();
                }
                // Copies the selection into the request so that fill uses the channel of this
                // click even if the user switches afterwards.
                payRequest.payType = payType;
                // The callback gets payRequest as PayParams and must call fill with the order
                // parameters; fill and timeout each act only while paid is false.
                callback.onPay(title, goodsId, qty, amount, payType, voucherId, payRequest);
                // If fill has not run within 3000 ms, timeout sets paid and reports code 9; a fill
                // that arrives later is ignored.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        payRequest.timeout();
                    }
                }, 3000);
            }
        });
    }

    /**
     * 切换支付方式显示
     *
     * @param wxPay 微信支付为 true;支付宝支付为 false
     */
    private void selectPayType(boolean wxPay) {
        // Remembered across shows; payType becomes 1 for the wx side and 2 otherwise, and the
        // button is redrawn with the discounted amount.
        wxPaySelected = wxPay;
        String payAmount = getPayAmountText();
        if (wxPay) {
            payType = 1;
            selectWxPay(payAmount);
        } else {
            payType = 2;
            selectAlipay(payAmount);
        }
    }

    /**
     * 计算实际支付金额并格式化显示
     */
    private String getPayAmountText() {
        int discount = 0;
        if (voucher != null) {
            // A voucher's value wins when positive, otherwise its cut is used. For example, value
            // 0 and cut 100 on an amount of 600 gives 500.
            discount = voucher.getValue() > 0 ? voucher.getValue() : voucher.getCut();
        }
        // Clamped so that a discount larger than the price shows 0 instead of a negative amount.
        int payAmount = Math.max(this.amount - discount, 0);
        return PriceFormatter.format(payAmount);
    }

    /**
     * 找出满足条件的优惠最大的代金券
     */
    private int findBestVoucher(List<VoucherBean> vouchers) {
        int maxValue;
        int maxIndex = -1;
        if (vouchers == null || vouchers.size() == 0) {
            return maxIndex;
        }
        // Starting at amount means only a voucher with a positive discount can win; the strict >
        // keeps the first voucher on ties.
        maxValue = amount;
        for (int i = 0; i < vouchers.size(); i++) {
            VoucherBean voucher = vouchers.get(i);
            int value = voucher.getValue() > 0 ? voucher.getValue() : voucher.getCut();
            // A voucher qualifies when its total is at most the price. For example, with amount
            // 600, (total 500, value 100) wins over (total 700, value 300), which does not
            // qualify, and over (total 0, cut 50), whose remainder of 550 is not below 500.
            if ((voucher.getTotal() <= amount) &&
                    (maxValue > amount - value)) {
                maxValue = amount - value;
                maxIndex = i;
            }
        }
        return maxIndex;
    }

    /**
     * 支付结果回调
     */
    public void onPayResult(boolean success) {
        if (callback != null) {
            // Success is reported as 0 and failure as 8, the same codes that fill and showPayView
            // use.
            int code = success ? 0 : 8;
            String message = success ? "success" : "pay fail";
            callback.payResult(code, message);
        }
        if (success) {
            PayTracker.trackPaySuccess(String.valueOf(payType), orderId, String.valueOf(amount), String.valueOf(voucherId));
        } else {
            PayTracker.trackPayFail(String.valueOf(payType), orderId, String.valueOf(amount),
                    String.valueOf(voucherId), 8, wxPaySelected ? "resultCode != 200" : "resultStatus != 9000");
        }
        // Clears the pending timeout so it cannot report 9 after a final result, and re-arms the
        // request for another click.
        handler.removeCallbacksAndMessages(null);
        payRequest.reset();
        WindowManagerHelper.getInstance().removeView(activity, payView);
    }

    /**
     * 选择微信支付界面
     *
     * @param payAmount 支付的金额
     */
    private void selectWxPay(String payAmount) {
        // Both layouts are restyled on every switch, so the sheet never shows two selected
        // channels.
        wxpayLayout.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_shape_round_rect_selected"));
        wxpayIcon.setVisibility(View.VISIBLE);
        alipayLayout.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_shape_round_rect_unselected"));
        alipayIcon.setVisibility(View.GONE);
        payLayout.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_selector_btn_round_rect_green"));
        Drawable drawable = ResourceHelper.getDrawable(activity, "mpg_icon_wxpay_white");
        payButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        payButton.setText(ResourceHelper.getFormattedString(activity, "mpg_wxpay_num", payAmount));
    }

    /**
     * 选择支付宝支付界面
     *
     * @param payAmount 支付的金额
     */
    private void selectAlipay(String payAmount) {
        wxpayLayout.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_shape_round_rect_unselected"));
        wxpayIcon.setVisibility(View.GONE);
        alipayLayout.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_shape_round_rect_selected"));
        alipayIcon.setVisibility(View.VISIBLE);
        payLayout.setBackgroundResource(ResourceHelper.getDrawableId(activity, "mpg_selector_btn_round_rect_blue"));
        Drawable drawable = ResourceHelper.getDrawable(activity, "mpg_icon_alipay_white");
        payButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        payButton.setText(ResourceHelper.getFormattedString(activity, "mpg_alipay_num", payAmount));
    }

    /**
     * 检查是否安装了微信
     */
    private boolean isWxPayUnavailable() {
        // Only counts as unavailable while this channel is selected.
        return wxPaySelected && !AppChecker.isWeixinInstalled(activity);
    }

    /**
     * 检查是否安装了支付宝
     */
    private boolean isAlipayUnavailable() {
        return !wxPaySelected && !AppChecker.isAlipayInstalled(activity);
    }

    /**
     * 检查是否安装了支付App,支付宝和微信
     */
    private boolean checkPayAppInstalled() {
        // Only the selected channel is checked, so at most one toast appears.
        if (isAlipayUnavailable()) {
            ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_not_install_alipay"));
            return true;
        }
        if (isWxPayUnavailable()) {
            ToastUtil.show(activity, ResourceHelper.getString(activity, "mpg_not_install_weixin"));
            return true;
        }
        return false;
    }

    /**
     * 设置选中的代金券
     */
    public void setVoucher(VoucherBean voucher) {
        // Public, so a voucher chosen elsewhere can be applied; the text and the pay button amount
        // are refreshed together.
        this.voucher = voucher;
        if (voucher != null) {
            voucherId = voucher.getId();
            int discount = voucher.getValue() > 0 ? voucher.getValue() : voucher.getCut();
            voucherText.setText(ResourceHelper.getFormattedString(activity, "mpg_voucher_user_tips", PriceFormatter.format(discount)));
        } else {
            voucherId = null;
            voucherText.setText(ResourceHelper.getString(activity, "mpg_voucher_select_null"));
        }
        selectPayType(wxPaySelected);
    }

    /**
     * PayRequest类实现了PayParams接口，表示用来请求支付的参数，
     * 主要用来处理支付参数填充或支付超时的情况。
     */
    private class PayRequest implements PayParams {

        private final PayCallback callback;
        /**
         * Set by the first of fill or timeout and cleared only by reset, so each attempt is
         * settled at most once.
         */
        private boolean paid;
        /**
         * The pay type the order of the last click was made for; a later switch of the selection
         * does not change it.
         */
        private int payType;

        PayRequest(PayCallback callback) {
            this.callback = callback;
        }

        boolean isPaid() {
            return paid;
        }

        void reset() {
            Logger.debug(TAG, "reset");
            this.paid = false;
        }

        /**
         * fill(Map<String, String> map)为填充支付参数
         *
         * @param map 填充的支付参数为Map集合类型，其中，Map的key为参数名，Map的value为参数值。
         *            当Map集合为null或者size等于0的时候，为支付失败。
         */
        @Override
        public void fill(Map<String, String> map) {
            Logger.debug(TAG, "call fill", map, paid);
            // A fill after a timeout, or a second fill, is ignored.
            if (paid) {
                return;
            }
            paid = true;
            Logger.debug(TAG, "do fill", map);
            // An empty or null map reports code 8, but the sheet stays open and paid stays true
            // until the next click resets it.
            if (map == null || map.size() == 0) {
                if (callback != null) {
                    callback.payResult(8, "pay fail");
                }
                return;
            }
            // The order id comes from the "o" key and is null if that key is absent.
            orderId = map.get("o");
            PayTracker.trackPay(String.valueOf(payType), orderId, String.valueOf(amount), String.valueOf(voucherId));
            // Asynchronous; the outcome goes to the callback from the response handlers below.
            PayApi.takeOrder(map, new RequestCallback<PayBean>() {
                @Override
                public void onSuccess(PayBean result) {
                    // On this path the sheet stays open; onPayResult later reports the result and
                    // removes it.
                    if (result != null && result.isSuccess() && result.getData() != null) {
                        // The channel follows the pay type the order was made for.
                        String payChannel = payType == 1 ? "wxpay" : "alipay";
                        PayChannelFactory.create(payChannel).pay(activity, result.getData());
                    } else {
                        // A return code of 1 with data is reported as success without starting a
                        // pay channel.
                        if (result != null && result.getReturnCode() == 1 && result.getData() != null) {
                            String receiptData = (String) result.getData().get("orderId");
                            if (callback != null) {
                                callback.payResult(0, "success");
                            }
                        } else {
                            if (callback != null) {
                                callback.payResult(8, "pay fail");
                                PayTracker.trackPayFail(String.valueOf(payType), orderId, String.valueOf(amount),
                                        String.valueOf(voucherId), 8, "pay fail");
                            }
                        }
                        // Both non-channel outcomes close the sheet here.
                        WindowManagerHelper.getInstance().removeView(activity, payView);
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (callback != null) {
                        callback.payResult(8, "pay fail");
                        PayTracker.trackPayFail(String.valueOf(payType), orderId, String.valueOf(amount),
                                String.valueOf(voucherId), 8, "pay fail");
                    }
                    WindowManagerHelper.getInstance().removeView(activity, payView);
                }
            });
        }

        /**
         * 支付超时回调
         */
        @Override
        public void timeout() {
            Logger.debug(TAG, "call timeout", paid);
            // Does nothing if fill already settled this attempt.
            if (paid) {
                return;
            }
            paid = true;
            Logger.debug(TAG, "do timeout");
            if (callback != null) {
                // Code 9 tells the callback that no order parameters arrived in time.
                callback.payResult(9, "pay timeout");
            }
            PayTracker.trackPayFail(String.valueOf(payType), orderId, String.valueOf(amount),
                    String.valueOf(voucherId), 8, "pay fail");
        }
    }
}
