/*
 * Singleton that checks the installed app's version against a server and shows the upgrade prompt.
 * checkUpgrade first reads the package's version code and name into fields, then posts them with
 * the package name and app key to the version URL. The response updates the shared need-update and
 * download-URL fields before the callback runs. showUpgradeView adds an inflated layout to the
 * window, and its button opens the download URL stored by the latest response.
 */
package app.account.upgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import app.intermodal.context.SdkContext;
import app.intermodal.util.Logger;

import com.meta.android.mpg.account.bean.UpgradeBean;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.internal.WindowManagerHelper;
import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.foundation.net.HttpClient;
import com.meta.android.mpg.foundation.net.ApiUrls;

import java.util.HashMap;
import java.util.Map;

final class UpgradeController {

    /**
     * Built once, when the class loads, from the path via ApiUrls.
     */
    private static final String CHECK_VERSION_URL =
        ApiUrls.buildUrl("apiserv/api/intermodal/checkVersion");

    private UpgradeController() {}

    private static final class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final UpgradeController INSTANCE = new UpgradeController();
    }

    public static UpgradeController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Filled by readPackageVersion; if the package lookup fails, they keep their earlier values,
     * which start as 0 and null.
     */
    private int versionCode;
    private String versionName;
    private boolean hasChecked;
    private boolean needUpdate = false;
    /**
     * Set only by a successful response that carries data, cleared to null on failure or an
     * unsuccessful body, and read when the download button is clicked.
     */
    private String downloadUrl;
    private View view;

    private void readPackageVersion(Context activity) {
        PackageManager packageManager = activity.getPackageManager();
        try {
            PackageInfo packageInfo =
                packageManager.getPackageInfo(activity.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            Logger.log(versionCode, versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void requestUpgradeInfo(String pkg, int versionCode, String versionName,
        final UpgradeCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("pkg", pkg);
        params.put("appKey", SdkContext.getInstance().getAppKey());
        params.put("versionCode", String.valueOf(versionCode));
        params.put("versionName", versionName);
        // Both outcomes set hasChecked and overwrite the stored result, so the fields track the
        // latest request; failures are reported as no upgrade with no URL.
        HttpClient.request(CHECK_VERSION_URL, params, new RequestCallback<UpgradeBean>() {
            @Override
            public void onFailure(String message) {
                hasChecked = true;
                needUpdate = false;
                downloadUrl = null;
                if (callback != null) {
                    callback.onResult(false, null);
                }
            }

            @Override
            public void onSuccess(UpgradeBean bean) {
                hasChecked = true;
                // Needs a non-null body whose success flag is set and whose data is present; e.g.
                // a success body with null data takes the else branch and reports false with a
                // null URL.
                if (bean != null && bean.isSuccess() && bean.getData() != null) {
                    needUpdate = bean.getData().isNeedUpdate();
                    downloadUrl = bean.getData().getUrl();
                    if (callback != null) {
                        callback.onResult(needUpdate, downloadUrl);
                    }
                } else {
                    needUpdate = false;
                    downloadUrl = null;
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                }
            }
        }, UpgradeBean.class);
    }

    private void openDownloadPage(Activity activity) {
        // Uses the URL held at click time, from the latest response, not the one held when the
        // view was created.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        activity.startActivity(intent);
    }

    public void showUpgradeView(final Activity activity) {
        view = ResourceHelper.inflateLayout(activity, "mpg_account_view_upgrade_game");
        Button downloadBtn =
            view.findViewById(ResourceHelper.getViewId(activity, "downloadBtn"));
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDownloadPage(activity);
            }
        });
        WindowManagerHelper.getInstance().addView(activity, view, 1);
    }

    /**
     * The version must be read before the request, because requestUpgradeInfo is handed the fields
     * that readPackageVersion just set.
     */
    public void checkUpgrade(Context activity, UpgradeCallback callback) {
        readPackageVersion(activity);
        requestUpgradeInfo(activity.getPackageName(), versionCode, versionName, callback);
    }
}
