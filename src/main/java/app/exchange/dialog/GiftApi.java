/*
 * Static helpers that post form parameters to six gift, voucher and campaign endpoints through
 * HttpClient and deliver the parsed bean to the caller's RequestCallback. The four list and count
 * calls send the session uid with the app key and game package from SdkContext. The two bind calls
 * send the uid, the session id and the chosen item as propId. Each call reads the current session
 * when it runs instead of caching it.
 */
package app.exchange.dialog;

import app.account.session.UserSessionProvider;
import app.intermodal.context.SdkContext;

import com.meta.android.mpg.foundation.net.HttpClient;
import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.foundation.net.ApiUrls;
import com.meta.android.mpg.payment.bean.AllPackBean;
import com.meta.android.mpg.payment.bean.AllVoucherBean;
import com.meta.android.mpg.payment.bean.CampaignBean;
import com.meta.android.mpg.payment.bean.GiftBean;

import java.util.HashMap;
import java.util.Map;

public final class GiftApi {
    /**
     * Endpoint URLs are resolved once by ApiUrls.buildUrl from relative paths when the class is
     * first initialised.
     */
    private static final String LIST_GIFT_BAG_URL =
            ApiUrls.buildUrl("apiserv/api/intermodal/gift/listGiftBag");
    private static final String LIST_VOUCHER_URL =
            ApiUrls.buildUrl("apiserv/api/intermodal/gift/listVoucher");

    private static final String BIND_GIFT_BAG_URL =
            ApiUrls.buildUrl("apiserv/api/intermodal/gift/bindGiftBag");

    private static final String BIND_VOUCHER_URL =
            ApiUrls.buildUrl("apiserv/api/intermodal/gift/bindVoucher");

    private static final String GIFT_NUM_URL =
            ApiUrls.buildUrl("apiserv/api/intermodal/gift/getGiftNumByGame");

    private static final String CAMPAIGN_LIST_URL =
            ApiUrls.buildUrl("apiserv/api/intermodal/activity/getActivityByAppKeyAndGid");

    public static void fetchCampaigns(RequestCallback<CampaignBean> callback) {
        // Sized for the three parameters that each request here puts.
        Map<String, String> params = new HashMap<>(3);
        params.put("uuid", UserSessionProvider.getSession().getUid());
        params.put("appKey", SdkContext.getInstance().getAppKey());
        params.put("gamePackage", SdkContext.getInstance().getGamePackage());
        // The response is parsed into CampaignBean and handed to callback unchecked, so success
        // and null handling fall to the caller, as WelfareCampaignView does.
        HttpClient.request(CAMPAIGN_LIST_URL, params, callback, CampaignBean.class);
    }

    /**
     * Same parameters as fetchCampaigns, sent to the gift count.
     */
    public static void fetchGiftCounts(RequestCallback<GiftBean> callback) {
        Map<String, String> params = new HashMap<>(3);
        params.put("uuid", UserSessionProvider.getSession().getUid());
        params.put("appKey", SdkContext.getInstance().getAppKey());
        params.put("gamePackage", SdkContext.getInstance().getGamePackage());
        HttpClient.request(GIFT_NUM_URL, params, callback, GiftBean.class);
    }

    /**
     * Binds one gift bag to the current user. Unlike the list calls, it sends the session id
     * instead of app key and game package, and the gift id goes under propId.
     */
    public static void bindGiftBag(String giftId, RequestCallback<GiftBean> callback) {
        Map<String, String> params = new HashMap<>(3);
        params.put("uuid", UserSessionProvider.getSession().getUid());
        params.put("sessionId", UserSessionProvider.getSession().getSid());
        params.put("propId", giftId);
        HttpClient.request(BIND_GIFT_BAG_URL, params, callback, GiftBean.class);
    }

    /**
     * Same parameters as the campaign request, parsed into AllVoucherBean.
     */
    public static void fetchVouchers(RequestCallback<AllVoucherBean> callback) {
        Map<String, String> params = new HashMap<>(3);
        params.put("uuid", UserSessionProvider.getSession().getUid());
        params.put("appKey", SdkContext.getInstance().getAppKey());
        params.put("gamePackage", SdkContext.getInstance().getGamePackage());
        HttpClient.request(LIST_VOUCHER_URL, params, callback, AllVoucherBean.class);
    }

    /**
     * Same parameters again, parsed into AllPackBean.
     */
    public static void fetchGiftBags(RequestCallback<AllPackBean> callback) {
        Map<String, String> params = new HashMap<>(3);
        params.put("uuid", UserSessionProvider.getSession().getUid());
        params.put("appKey", SdkContext.getInstance().getAppKey());
        params.put("gamePackage", SdkContext.getInstance().getGamePackage());
        HttpClient.request(LIST_GIFT_BAG_URL, params, callback, AllPackBean.class);
    }

    /**
     * Same shape as bindGiftBag with only the URL differing; the voucher id is also sent under the
     * key propId.
     */
    public static void bindVoucher(String voucherId, RequestCallback<GiftBean> callback) {
        Map<String, String> params = new HashMap<>(3);
        params.put("uuid", UserSessionProvider.getSession().getUid());
        params.put("sessionId", UserSessionProvider.getSession().getSid());
        params.put("propId", voucherId);
        HttpClient.request(BIND_VOUCHER_URL, params, callback, GiftBean.class);
    }
}
