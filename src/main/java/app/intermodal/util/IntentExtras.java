package app.intermodal.util;

import android.content.Intent;
import android.text.TextUtils;

/**
 * Reads intent extras with a default value.
 */
public final class IntentExtras {

    private IntentExtras() {
    }

    /**
     * Returns the extra, or the default when it is missing or empty.
     */
    public static String getString(Intent intent, String key, String defaultValue) {
        String value = intent.getStringExtra(key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public static int getInt(Intent intent, String key, int defaultValue) {
        return intent.getIntExtra(key, defaultValue);
    }

    /**
     * Returns the extra as stored, or the default only when it is missing.
     */
    public static String optString(Intent intent, String key, String defaultValue) {
        return intent.hasExtra(key) ? intent.getStringExtra(key) : defaultValue;
    }
}
