/*
 * Static wrappers around three order endpoints. queryOrder sends a GET carrying only the order id,
 * while signOrder and takeOrder POST the caller's map unchanged. HttpClient delivers each response
 * to the callback, parsed as the bean class given.
 */
package app.pay.ui;

import com.meta.android.mpg.foundation.net.ApiUrls;
import com.meta.android.mpg.foundation.net.HttpClient;
import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.payment.bean.OrderSignBean;
import com.meta.android.mpg.payment.bean.PayBean;
import com.meta.android.mpg.payment.bean.QueryPayResultBean;

import java.util.HashMap;
import java.util.Map;

public final class PayApi {
    /**
     * Full URLs are built once, when the class is first loaded, from relative paths passed to
     * ApiUrls.buildUrl.
     */
    private static final String SIGN_ORDER_PATH = ApiUrls.buildUrl("apiserv/order/v1/compat/generate/sign");
    private static final String TAKE_ORDER_PATH = ApiUrls.buildUrl("apiserv/api/intermodal/takeOrderV2");
    private static final String QUERY_ORDER_PATH = ApiUrls.buildUrl("apiserv/api/intermodal/queryOrderV2");

    public static void queryOrder(final String orderId, final RequestCallback<QueryPayResultBean> callback) {
        // Capacity two holds the single entry without resizing.
        final Map<String, String> params = new HashMap<>(2);
        params.put("orderId", orderId);

        HttpClient.get(QUERY_ORDER_PATH, params, callback, QueryPayResultBean.class);
    }

    public static void signOrder(final Map<String, String> params, final RequestCallback<OrderSignBean> callback) {
        HttpClient.post(SIGN_ORDER_PATH, params, callback, OrderSignBean.class);
    }

    public static void takeOrder(final Map<String, String> params, final RequestCallback<PayBean> callback) {
        HttpClient.post(TAKE_ORDER_PATH, params, callback, PayBean.class);
    }

}
