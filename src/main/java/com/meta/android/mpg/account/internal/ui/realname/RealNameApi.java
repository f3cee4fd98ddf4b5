/*
 * Builds and sends the two real-name HTTP requests, a detail lookup and a save. Each sends a
 * string map holding the session uid and the channel package; the save also sends the name and
 * card number. HttpClient parses the reply into a RealNameResult for the caller's callback.
 */
package com.meta.android.mpg.account.internal.ui.realname;

import app.account.session.UserSessionProvider;

import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.internal.channel.HostFacadeProvider;
import com.meta.android.mpg.foundation.net.HttpClient;
import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.foundation.net.ApiUrls;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides requests to the real-name authentication API.
 *
 */
public class RealNameApi {

    /**
     * Both endpoint URLs are resolved once, when the class loads, through ApiUrls.buildUrl.
     */
    private static final String SAVE_AUTH_URL = ApiUrls.buildUrl("apiserv/realnameauth/front/v1/saveAuth");
    private static final String DETAIL_URL = ApiUrls.buildUrl("apiserv/realnameauth/front/v1/detail");

    /**
     * 根据用户id获取实名详情
     */
    public static void fetchDetail(RequestCallback<RealNameResult> callback) {
        Map<String, String> params = new HashMap<>();
        // The uid is read from the current session at call time with no empty check here; the
        // callers in RealNameManager reject an empty uid before calling.
        String uuid = UserSessionProvider.getSession().getUid();
        params.put("uuid", uuid);
        params.put("packageName", HostFacadeProvider.getFacade().getChannelPackage());//载体包名

        HttpClient.request(DETAIL_URL, params, callback, RealNameResult.class);
    }

    /**
     * 保存实名认证信息
     */
    public static void saveAuth(String realName, String idCode, RequestCallback<RealNameResult> callback) {
        Map<String, String> params = new HashMap<>();
        String uuid = UserSessionProvider.getSession().getUid();
        params.put("uuid", uuid);
        params.put("packageName", HostFacadeProvider.getFacade().getChannelPackage());//载体包名
        params.put("realName", realName);
        // The id number goes to the server under the key cardNo.
        params.put("cardNo", idCode);

        HttpClient.request(SAVE_AUTH_URL, params, callback, RealNameResult.class);
    }

}
