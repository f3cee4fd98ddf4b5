package app.pay.ui.channel;

import android.app.Activity;
import android.content.Intent;

import app.intermodal.util.Logger;
import app.pay.ui.PayApi;
import app.pay.ui.PayView;

import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.payment.bean.QueryPayResultBean;

import java.util.Map;

/**
 * Pay channels for WeChat ("wxpay") and Alipay ("alipay").
 * <p>
 * The payment apps are billing services and are not rebuilt here: a channel is a plain stand-in.
 * It hands the order data to the payment app as extras of the app's launch intent, when the app
 * has one, then asks the API server about the order (PayApi.queryOrder with the order's "orderId")
 * and reports PayView.getInstance().onPayResult(paid), paid only when the server says so. Orders
 * stay unpaid unless something marks them paid at the server.
 */
public final class PayChannelFactory {

    public interface PayChannel {
        void pay(Activity activity, Map<String, Object> orderData);
    }

    private PayChannelFactory() {
    }

    public static PayChannel create(String channel) {
        return new AppPayChannel("alipay".equals(channel) ? "com.eg.android.AlipayGphone" : "com.tencent.mm");
    }

    private static final class AppPayChannel implements PayChannel {

        private final String packageName;

        AppPayChannel(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void pay(Activity activity, Map<String, Object> orderData) {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                for (Map.Entry<String, Object> entry : orderData.entrySet()) {
                    intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
                }
                activity.startActivity(intent);
            }
            Object orderId = orderData.get("orderId");
            Logger.log("PayChannel", packageName, orderId);
            PayApi.queryOrder(orderId == null ? null : String.valueOf(orderId), new RequestCallback<QueryPayResultBean>() {
                @Override
                public void onSuccess(QueryPayResultBean bean) {
                    PayView.getInstance().onPayResult(bean != null && bean.isSuccess() && bean.getData());
                }

                @Override
                public void onFailure(String error) {
                    PayView.getInstance().onPayResult(false);
                }
            });
        }
    }
}
