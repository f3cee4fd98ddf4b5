package com.meta.android.mpg.account.internal.ui.maintenance;

import app.account.session.UserSessionProvider;
import app.intermodal.context.SdkContext;

import com.meta.android.mpg.account.bean.MaintainBean;
import com.meta.android.mpg.account.bean.ServerTimeBean;
import com.meta.android.mpg.foundation.internal.channel.MetaFacadeProvider;
import com.meta.android.mpg.foundation.net.HttpRequester;
import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.foundation.net.UrlProvider;

import java.util.HashMap;
import java.util.Map;

public final class MaintenanceApi {

    /**
     * Both URLs are resolved once, when the class is first loaded.
     */
    private static final String SERVER_TIME_PATH = UrlProvider.getUrl("apiserv/intermodal/v4/getNextCheckServerTime");
    private static final String SERVER_STATUS_PATH = UrlProvider.getUrl("apiserv/intermodal/v4/checkServerStatus");

    /**
     * Session and app identity are read at call time, so each check uses the current login.
     */
    static  void fetchMaintainState(RequestCallback<MaintainBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", UserSessionProvider.getSession().getUuid());
        params.put("sessionId", UserSessionProvider.getSession().getSessionId());
        params.put("pkg", SdkContext.getInstance().getPackageName());
        params.put("selfPackageName", MetaFacadeProvider.getFacade().getSelfPackageName());
        params.put("appKey", SdkContext.getInstance().getAppKey());
        HttpRequester.request(SERVER_STATUS_PATH, params, callback, MaintainBean.class);
    }

    static void fetchServerTime(RequestCallback<ServerTimeBean> callback) {
        // This request sends no parameters.
        HttpRequester.request(SERVER_TIME_PATH, null, callback, ServerTimeBean.class);
    }
}
