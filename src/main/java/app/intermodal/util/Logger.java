package app.intermodal.util;

import android.util.Log;

/**
 * Writes SDK log lines to logcat; each argument is joined with a space.
 */
public final class Logger {

    private static final String TAG = "MpgSdk";

    private Logger() {
    }

    public static void log(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void info(Object... args) {
        Log.i(TAG, join(args));
    }

    public static void debug(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void trace(Object... args) {
        Log.v(TAG, join(args));
    }

    public static void error(Object... args) {
        Log.e(TAG, join(args));
    }

    public static void print(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void logDetail(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void d(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void i(Object... args) {
        Log.i(TAG, join(args));
    }

    private static String join(Object... args) {
        if (args == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (Object arg : args) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            if (arg instanceof Throwable) {
                builder.append(Log.getStackTraceString((Throwable) arg));
            } else {
                builder.append(arg);
            }
        }
        return builder.toString();
    }
}
