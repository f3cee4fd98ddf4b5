package app.intermodal.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.util.SpHelper;

import java.util.UUID;

/**
 * Gives the device id: ANDROID_ID, or a random id kept in preferences when the system has none.
 */
public final class DeviceIds {

    private static final String KEY_DEVICE_ID = "key_device_id";

    private DeviceIds() {
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = SpHelper.getString(context, KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                SpHelper.putString(context, KEY_DEVICE_ID, id);
            }
        }
        return id;
    }
}
