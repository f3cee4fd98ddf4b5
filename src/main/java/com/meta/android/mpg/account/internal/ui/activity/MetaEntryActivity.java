/*
 * Receives a login callback from another app as an intent, verifies it, and on success restores
 * the user session from its payload before closing itself. onCreate and onNewIntent both run
 * validateIntent first and call handleIntent only if it passed. The order matters because
 * validateIntent fills requestUri, queryType and queryExtra, which handleIntent reads. Every path
 * ends in finish(), so the activity never stays on screen.
 */
package com.meta.android.mpg.account.internal.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import app.account.session.UserSessionProvider;
import app.intermodal.context.SdkContext;
import app.intermodal.util.IntentExtras;
import app.intermodal.util.Logger;
import app.intermodal.util.SdkVersion;

import com.meta.android.mpg.foundation.internal.ChecksumUtils;

public class MetaEntryActivity extends AppCompatActivity {

    private static final String TAG = MetaEntryActivity.class.getSimpleName();

    /**
     * Set by validateIntent as it parses. A failed validation can leave values from the partial
     * parse, but handleIntent runs only after a full pass.
     */
    private Uri requestUri;
    private String queryType;
    private String queryExtra;

    /**
     * Checks run in a fixed order, and the first failure logs, finishes the activity and returns
     * false. The order is: SDK version equal to this build's, sender package equal to this app's,
     * app key equal to the configured one, then non-empty content parsed as a URI with the
     * expected scheme and the sendReq authority, then a non-empty type query parameter, and last a
     * checksum over version, package, key and content.
     */
    private boolean validateIntent(Intent intent) {
        if (null == intent) {
            Logger.info(TAG, "onCreate intent is null");
            finish();
            return false;
        }
        int sdkVersion = IntentExtras.getInt(intent, "_metaMsg_sdkVersion", 0);
        if (sdkVersion != SdkVersion.getVersionCode()) {
            Logger.info(TAG, "sdk version illegal");
            finish();
            return false;
        }

        String appPackage = IntentExtras.getString(intent, "_metaMsg_appPackage", "");
        if (!getPackageName().equals(appPackage)) {
            Logger.info(TAG, "app package illegal");
            finish();
            return false;
        }

        String appKey = IntentExtras.getString(intent, "_metaMsg_appKey", "");
        if (!SdkContext.getInstance().getAppKey().equals(appKey)) {
            Logger.info(TAG, "appKey illegal");
            finish();
            return false;
        }

        String content = IntentExtras.getString(intent, "_metaMsg_content", "");
        if (TextUtils.isEmpty(content)) {
            Logger.info(TAG, "content null");
            finish();
            return false;
        }
        requestUri = Uri.parse(content);

        if (!"MetaApp".equals(requestUri.getScheme())) {
            Logger.info(TAG, "content uri scheme illegal");
            finish();
            return false;
        }
        if (TextUtils.isEmpty(requestUri.getAuthority())) {
            Logger.info(TAG, "content uri authority illegal");
            finish();
            return false;
        }
        if (!"sendReq".equals(requestUri
                .getAuthority())) {
            Logger.info(TAG, "content uri authority illegal");
            finish();
            return false;
        }

        queryType = requestUri.getQueryParameter("type");
        Logger.info("param queryType", queryType);
        if (TextUtils.isEmpty(queryType)) {
            Logger.info(TAG, "content uri query type empty");
            finish();
            return false;
        }

        // extra is optional; a missing value stays null and only appears in the log.
        queryExtra = requestUri.getQueryParameter("extra");
        Logger.info("param queryExtra", queryExtra);


        // A missing checksum extra is passed on as null, so ChecksumUtils.matches decides how an
        // absent checksum is treated.
        String checkSum = IntentExtras.optString(intent,
                "_metaMsg_checksum", null);
        String checkSumLocal = ChecksumUtils.compute(sdkVersion, appPackage, appKey, content);
        if (!ChecksumUtils.matches(checkSum, checkSumLocal)) {
            Logger.info(TAG, "checksum illegal");
            finish();
            return false;
        }
        return true;
    }

    private void handleIntent(Intent intent) {

        Logger.info(TAG, "handleBack", requestUri.toString(),
                queryType, queryExtra);

        // Only type "0" is a login result, and its "metaUser" extra is handed to the session as
        // JSON. Any other type, or an intent without extras, just closes the activity.
        if ("0".equals(queryType)) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                String user = bundle.getString("metaUser");
                if (UserSessionProvider.getSession().restoreFromJson(user)) {
                    Logger.info(TAG, "handleBack login success");
                } else {
                    Logger.info(TAG, "handleBack login fail");
                }
            } else {
                Logger.info(TAG, "handleBack login fail");
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
        Intent intent = getIntent();
        if (validateIntent(intent)) {
            handleIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(TAG, "onNewIntent");
        if (validateIntent(intent)) {
            handleIntent(intent);
        }
    }
}
