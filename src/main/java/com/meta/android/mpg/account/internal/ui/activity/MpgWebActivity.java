/*
 * Shows a web page in a WebView under a title bar with a back button. start packs the URL and
 * title into the intent, and initViews reads them back, falling back to a fixed default page when
 * the URL is empty. The activity forwards its pause, resume and destroy events to the WebView, and
 * the back key steps through the page history before closing the activity.
 */
package com.meta.android.mpg.account.internal.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import app.intermodal.util.Logger;

import com.meta.android.mpg.foundation.internal.ResourceHelper;

/**
 * 通用的表态页,需要传参html
 */

public class MpgWebActivity extends Activity {

    private static final String TAG = MpgWebActivity.class.getSimpleName();

    private WebView webView;

    /**
     * A null context is ignored. A context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK,
     * which Android requires when an activity is started from outside an activity task.
     */
    public static void start(Context context, String url, String title) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            url = "http://cdn.game-portal.example/app/userAgreement/certification.html";
        }

        Intent intent = new Intent(context, MpgWebActivity.class);
        intent.putExtra("extra_string_url", url);
        intent.putExtra("extra_string_title", title);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Goes back one page while the WebView has history, so the back key closes the activity
        // only from the first loaded page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(this,
                "mpg_account_activity_web"));
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Despite its name this accepts five schemes: ftp, file, content, http and https. An empty or
     * null URL, or any other scheme such as a custom app link, returns false.
     */
    private boolean isHttpUrl(String url) {
        return (!TextUtils.isEmpty(url) && (url.startsWith
                ("ftp://") || url.startsWith("file://")
                || url
                .startsWith("content://") || url
                .startsWith("http://") || url
                .startsWith("https://")));
    }

    private void initViews() {
        String url = getIntent().getStringExtra(
                "extra_string_url");
        // Repeated here because the activity can be launched by an intent that did not come
        // through start.
        if (TextUtils.isEmpty(url)) {
            url = "http://cdn.game-portal.example/app/userAgreement/certification.html";
        }
        String title = getIntent().getStringExtra(
                "extra_string_title");

        ImageButton ibBack = findViewById(ResourceHelper.getId(this, "ibBack"));
        TextView tvTitle = findViewById(ResourceHelper.getId(this, "tvTitle"));
        webView = findViewById(ResourceHelper.getId(this, "wvWebView"));

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Accepted schemes are loaded into this same view and consumed by returning true.
                // For other schemes false is returned, leaving the WebView to handle the load as
                // it would by default.
                if (isHttpUrl(url)) {
                    Logger.debug(TAG, "wvWebView loadUrl");
                    if (view != null) {
                        view.loadUrl(url);
                    }
                    return true;
                }
                Logger.debug(TAG, "url not Http");
                return false;
            }
        });

        webView.loadUrl(url);

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar button closes the page outright, unlike the back key, which walks
                // the history first.
                finish();
            }
        });
    }
}
