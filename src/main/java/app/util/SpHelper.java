package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores string values in the SDK's SharedPreferences file.
 */
public final class SpHelper {

    private static final String FILE_NAME = "mpg_sdk_prefs";

    private SpHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key, String defaultValue) {
        return getString(context, key, defaultValue);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }
}
