/*
 * Entry point for game payments. pay() validates the order, lazily picks an initialisation-checked
 * PayHandler, and hands it an OrderPayCallback. When the pay UI reports a choice through onPay,
 * the callback builds order parameters, asks PayApi to sign them, and fills the signed fields into
 * PayParams. Outcomes reach the game through PayResultCallback. payBack() routes outside results
 * into the same handler.
 */
package app.payment.flow;

import android.app.Activity;
import android.text.TextUtils;

import app.account.session.UserSessionProvider;
import app.intermodal.context.SdkContext;
import app.intermodal.util.Logger;
import app.pay.ui.PayApi;

import com.meta.android.mpg.foundation.internal.channel.HostFacadeProvider;
import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.payment.bean.OrderSignBean;
import com.meta.android.mpg.payment.callback.PayCallback;
import com.meta.android.mpg.payment.callback.PayParams;
import com.meta.android.mpg.payment.callback.PayResultCallback;
import com.meta.android.mpg.payment.model.PayInfo;

import java.util.HashMap;
import java.util.Map;

public class PayManager {

    private static volatile PayManager instance;

    private PayHandler handler;

    /**
     * One per pay() call, tying the order's PayInfo to the game's result callback. The paying flag
     * drops repeated onPay calls while signing is pending and is cleared when signing ends or a
     * result is reported.
     */
    private class OrderPayCallback implements PayCallback {

        final PayInfo info;
        final PayResultCallback resultCallback;
        boolean paying;

        OrderPayCallback(PayManager manager, PayInfo info, PayResultCallback resultCallback) {
            this.info = info;
            this.resultCallback = resultCallback;
            this.paying = false;
        }

        @Override
        public void onPay(String productName, String productCode, int productCount, int payAmount, int payType,
                          String voucher, PayParams payParams) {

            if (paying) {
                return;
            }
            paying = true;

            // cpOrderId and cpExtra come from the original PayInfo, while name, code, count,
            // amount, type and voucher come from the UI's arguments; the numbers are sent as
            // decimal strings.
            Map<String, String> params = new HashMap<>();
            params.put("appKey", SdkContext.getInstance().getAppKey());
            params.put("cpUid", UserSessionProvider.getSession().getUid());
            params.put("cpSid", UserSessionProvider.getSession().getSid());
            params.put("productName", productName);
            params.put("productCode", productCode);
            params.put("productCount", String.valueOf(productCount));
            params.put("payAmount", String.valueOf(payAmount));
            params.put("payType", String.valueOf(payType));
            params.put("cpOrderId", info.getCpOrderId());
            params.put("voucherId", voucher);
            params.put("cpExtra", info.getCpExtra());
            // Signing is asynchronous, and its answer arrives in OrderSignCallback along with the
            // same PayParams.
            PayApi.signOrder(params, new OrderSignCallback(this, payParams));
        }

        @Override
        public void payResult(int code, String msg) {
            if (resultCallback != null) {
                resultCallback.onPayResult(code, msg);
            }
            paying = false;
        }

        class OrderSignCallback implements RequestCallback<OrderSignBean> {

            final OrderPayCallback owner;
            final PayParams params;

            OrderSignCallback(OrderPayCallback callback, PayParams params) {
                this.owner = callback;
                this.params = params;
            }

            @Override
            public void onSuccess(OrderSignBean orderSignBean) {

                // Server data is copied into a new map sized to it, or 0 when absent, so fill()
                // gets a non-null map even without data.
                if (orderSignBean.isSuccess()) {
                    Map<String, String> map = orderSignBean.getData();
                    int size = map == null ? 0 : map.size();
                    Map<String, String> result = new HashMap<>(size);
                    if (map != null) {
                        result.putAll(map);
                    }
                    Logger.logDetail("fill-map", result);
                    params.fill(result);

                } else {
                    // A failed flag is routed through onFailure, which reports code 8 with the
                    // server's message.
                    onFailure(orderSignBean.getMessage());
                }

                owner.paying = false;
            }

            @Override
            public void onFailure(String errMsg) {
                // Signing errors reach the game as code 8 with the request's message.
                owner.payResult(8, errMsg);
                owner.paying = false;
            }
        }
    }


    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * Returns the name of the first bad field, checked in the order productCode, cpOrderId, price,
     * productName, or an empty string if all pass. Example: price 0 with all else set returns
     * "price", so pay() reports "price is empty".
     */
    private String validateOrder(PayInfo payInfo) {
        if (TextUtils.isEmpty(payInfo.getProductCode())) {
            return "productCode";
        } else if (TextUtils.isEmpty(payInfo.getCpOrderId())) {
            return "cpOrderId";
        } else if (payInfo.getPrice() <= 0) {
            return "price";
        } else if (TextUtils.isEmpty(payInfo.getProductName())) {
            return "productName";
        }

        return "";
    }

    private static PayHandler createHandler() {
        // 两种支付流程都经过初始化检查，按外观层配置选择其一
        // Called only on the first payment, so later changes to isInsideChannel() do not switch the flow.
        return HostFacadeProvider.getFacade().isInsideChannel() ? InitCheckedPayHandler.wrap(new SdkPayHandler()) : InitCheckedPayHandler.wrap(new DefaultPayHandler());
    }

    public void pay(final Activity activity, final PayInfo payInfo, final PayResultCallback callback) {

        // Validation failure answers synchronously with code 8 and never builds the handler.
        String missingField = validateOrder(payInfo);
        if (!TextUtils.isEmpty(missingField)) {
            callback.onPayResult(8, missingField + " is empty");
            return;
        }

        if (handler == null) {
            handler = createHandler();
        }
        // A fresh OrderPayCallback for each call, so the paying guard is per order.
        handler.pay(activity, payInfo, new OrderPayCallback(this, payInfo, callback));
    }

    public void payBack(boolean success, boolean cancel, String message) {

        // Before the first pay() no handler exists and the result is dropped.
        if (handler != null) {
            handler.payBack(success, cancel, message);
        }

    }


}
