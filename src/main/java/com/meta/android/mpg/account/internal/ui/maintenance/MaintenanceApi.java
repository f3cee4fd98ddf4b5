/*
 * Sends the two maintenance requests through HttpClient and hands each parsed bean to the caller's
 * callback. One request asks for the next check time, the other asks whether the server is in
 * maintenance. The status request carries the session's user and session ids, the package name,
 * the channel package and the app key. The time request sends no parameters.
 */
package com.meta.android.mpg.account.internal.ui.maintenance;

import app.account.session.UserSessionProvider;
import app.intermodal.context.SdkContext;

import com.meta.android.mpg.account.bean.MaintainBean;
import com.meta.android.mpg.account.bean.ServerTimeBean;
import com.meta.android.mpg.foundation.internal.channel.HostFacadeProvider;
import com.meta.android.mpg.foundation.net.HttpClient;
import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.foundation.net.ApiUrls;

import java.util.HashMap;
import java.util.Map;

public final class MaintenanceApi {

    /**
     * Both paths are built once, when the class is first loaded; the base address is added per
     * request.
     */
    private static final String SERVER_TIME_PATH = ApiUrls.buildUrl("apiserv/intermodal/v4/getNextCheckServerTime");
    private static final String SERVER_STATUS_PATH = ApiUrls.buildUrl("apiserv/intermodal/v4/checkServerStatus");

    /**
     * Session and context values are read at call time, so each check uses the login that is
     * current when it runs.
     */
    static  void fetchMaintainState(RequestCallback<MaintainBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", UserSessionProvider.getSession().getUid());
        params.put("sessionId", UserSessionProvider.getSession().getSid());
        params.put("pkg", SdkContext.getInstance().getPackageName());
        params.put("selfPackageName", HostFacadeProvider.getFacade().getChannelPackage());
        params.put("appKey", SdkContext.getInstance().getAppKey());
        // The reply is parsed into MaintainBean and passed to callback; MaintenanceManager
        // supplies the callback that decides between showing the notice and retrying.
        HttpClient.request(SERVER_STATUS_PATH, params, callback, MaintainBean.class);
    }

    static void fetchServerTime(RequestCallback<ServerTimeBean> callback) {
        HttpClient.request(SERVER_TIME_PATH, null, callback, ServerTimeBean.class);
    }
}
