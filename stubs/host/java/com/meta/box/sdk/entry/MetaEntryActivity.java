// Stands in for MetaApp's entry activity that the SDK launches with a signed intent: for type 0 it
// sends the game's own entry activity a signed intent built the same way, with the host's user.
package com.meta.box.sdk.entry;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.meta.android.mpg.foundation.internal.ChecksumUtils;
import com.meta.box.MetaHost;

public class MetaEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String content = in.getStringExtra("_metaMsg_content");
        if ("0".equals(Uri.parse(content).getQueryParameter("type"))) {
            int version = in.getIntExtra("_metaMsg_sdkVersion", 0);
            String pkg = in.getStringExtra("_metaMsg_appPackage");
            String appKey = in.getStringExtra("_metaMsg_appKey");
            startActivity(new Intent()
                    .setClassName(pkg, "com.meta.android.mpg.account.internal.ui.activity.MetaEntryActivity")
                    .putExtra("_metaMsg_sdkVersion", version)
                    .putExtra("_metaMsg_appPackage", pkg)
                    .putExtra("_metaMsg_appKey", appKey)
                    .putExtra("_metaMsg_content", content)
                    .putExtra("_metaMsg_checksum", ChecksumUtils.compute(version, pkg, appKey, content))
                    .putExtra("metaUser", MetaHost.userJson())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        finish();
    }
}
