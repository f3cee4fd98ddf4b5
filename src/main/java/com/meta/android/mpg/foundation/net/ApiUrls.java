package com.meta.android.mpg.foundation.net;

import android.content.Context;

import app.intermodal.context.SdkContext;

import com.meta.android.mpg.foundation.internal.ResourceHelper;

/**
 * API addresses. buildUrl keeps the path relative; the base address (string resource
 * mpg_api_base_url, which the game may override) is added when a request is sent.
 */
public final class ApiUrls {

    private static final String BASE_URL_RES = "mpg_api_base_url";

    private ApiUrls() {
    }

    /**
     * Returns the URL for an API path, relative to the base address.
     */
    public static String buildUrl(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /**
     * Resolves a URL from buildUrl against the configured base address; absolute URLs are kept.
     */
    static String resolve(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        Context context = SdkContext.getInstance().getContext();
        String base = ResourceHelper.getString(context, BASE_URL_RES);
        return base.endsWith("/") ? base + url : base + "/" + url;
    }
}
