/*
 * Builds form parameters for the account backend endpoints and hands each request to HttpClient,
 * which parses the reply into the given type and reports it through the caller's RequestCallback.
 * Most methods read identity (uid, sessionId, device id, package names) from the user session, the
 * SDK context, the host module or the channel facade at call time, so the values sent are whatever
 * those hold at that moment. Phone login and SMS code requests are package-private and send the
 * caller's phone and code. The class keeps no state between calls.
 */
package app.account.login;

import app.account.session.UserSessionProvider;
import app.intermodal.context.SdkContext;
import app.intermodal.util.DeviceIds;
import app.intermodal.util.SdkVersion;

import com.meta.android.mpg.account.bean.ControllerBean;
import com.meta.android.mpg.account.bean.MaintainBean;
import com.meta.android.mpg.account.bean.VisitorBean;
import com.meta.android.mpg.foundation.internal.channel.HostFacadeProvider;
import com.meta.android.mpg.foundation.internal.channel.HostModuleProvider;
import com.meta.android.mpg.foundation.net.ApiUrls;
import com.meta.android.mpg.foundation.net.BaseResponse;
import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.foundation.net.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * description：Api
 */
public final class AccountApi {

    /**
     * Endpoint URLs are resolved once, when the class loads, so anything buildUrl reads later
     * cannot change them.
     */
    private static final String requestSmsCodePath = ApiUrls.buildUrl("logic/user/requestPhoneSmsCode");
    private static final String loginByPhonePath = ApiUrls.buildUrl("logic/user/loginByPhone");
    private static final String userInfoPath = ApiUrls.buildUrl("logic/user/userInfo");
    private static final String loginAuthorizePath = ApiUrls.buildUrl("apiserv/intermodal/v4/loginAuthorize");
    private static final String isVisitorPath = ApiUrls.buildUrl("apiserv/front/user/userApi/v2/isVisitor");
    /**
     * The controller-config request is sent to this statistics-frequency endpoint.
     */
    private static final String statisticsFrequencyPath =
            ApiUrls.buildUrl("apiserv/contentRepositoryFilter/contentStatistics/getStatisticsFrequency");

    /**
     * 获取用户信息
     */
    public static void getUserInfo(RequestCallback<Map> listener) {
        // Initial capacity 4 matches the four parameters put below.
        Map<String, String> params = new HashMap<>(4);
        params.put("uuid", UserSessionProvider.getSession().getUid());
        params.put("sessionId", UserSessionProvider.getSession().getSid());
        params.put("onlyId", DeviceIds.getDeviceId(SdkContext.getInstance().getContext()));
        // The field list goes as one comma-separated value.
        params.put("fields", "userName,userIcon");
        // The reply is parsed as a raw Map, not a bean.
        HttpClient.post(userInfoPath, params, listener, Map.class);
    }

    /**
     * 获取控制区域
     */
    public static void getControllerConfig(String city, RequestCallback<ControllerBean> listener) {
        Map<String, String> params = new HashMap<>();
        // The keys value is a constant; the city comes from the caller.
        params.put("keys", "key_lock_real_name_biz_2");
        params.put("uuid", UserSessionProvider.getSession().getUid());
        params.put("city", city);
        // This is the host module's version code, whereas loginByPhone sends the SDK's own version
        // code under the same key.
        params.put("appVersionCode", String.valueOf(HostModuleProvider.getModule().getVersionCode()));
        params.put("selfPackageName", SdkContext.getInstance().getPackageName());
        // Sent as GET, while user info, phone login, visitor check and SMS code requests use POST.
        HttpClient.get(statisticsFrequencyPath, params, listener, ControllerBean.class);
    }

    /**
     * 手机号登录
     */
    static void loginByPhone(String phone, String code, RequestCallback<Map> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("onlyId", DeviceIds.getDeviceId(SdkContext.getInstance().getContext()));
        // The SDK's version code, not the host module's as in getControllerConfig.
        params.put("appVersionCode", String.valueOf(SdkVersion.getVersionCode()));
        // channelId carries the SDK context's package name.
        params.put("channelId", SdkContext.getInstance().getPackageName());
        HttpClient.post(loginByPhonePath, params, listener, Map.class);
    }

    /**
     * 获取维护信息
     */
    public static void getMaintainInfo(RequestCallback<MaintainBean> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", UserSessionProvider.getSession().getUid());
        params.put("sessionId", UserSessionProvider.getSession().getSid());
        params.put("pkg", SdkContext.getInstance().getPackageName());
        // Here selfPackageName is the channel package from the host facade, while
        // getControllerConfig fills the same key with the SDK context's package name.
        params.put("selfPackageName", HostFacadeProvider.getFacade().getChannelPackage());
        params.put("appKey", SdkContext.getInstance().getAppKey());
        // Maintenance info comes from the login-authorize endpoint and is parsed as MaintainBean.
        HttpClient.get(loginAuthorizePath, params, listener, MaintainBean.class);
    }

    /**
     * 校验是否游客
     */
    public static void checkVisitor(RequestCallback<VisitorBean> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", UserSessionProvider.getSession().getUid());
        params.put("sessionId", UserSessionProvider.getSession().getSid());
        params.put("packageName", HostFacadeProvider.getFacade().getChannelPackage());
        HttpClient.post(isVisitorPath, params, listener, VisitorBean.class);
    }

    /**
     * 请求短信验证码
     */
    static void requestSmsCode(String phone, RequestCallback<BaseResponse> listener) {
        Map<String, String> params = new HashMap<>();
        // Only the phone is sent; no session or device id.
        params.put("phone", phone);
        HttpClient.post(requestSmsCodePath, params, listener, BaseResponse.class);
    }
}
