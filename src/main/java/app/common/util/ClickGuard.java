package app.common.util;

/**
 * Tells whether a click on a view id follows the last click on the same id too closely.
 */
public final class ClickGuard {

    private static final long FAST_INTERVAL_MS = 500;
    private static final long REPEAT_INTERVAL_MS = 1000;

    private static int lastId;
    private static long lastTime;

    private ClickGuard() {
    }

    /**
     * True when the same id was clicked less than 500 ms ago.
     */
    public static boolean isFastClick(int id) {
        return check(id, FAST_INTERVAL_MS);
    }

    /**
     * True when the same id was clicked less than 1000 ms ago.
     */
    public static boolean isRepeatedClick(int id) {
        return check(id, REPEAT_INTERVAL_MS);
    }

    private static synchronized boolean check(int id, long interval) {
        long now = System.currentTimeMillis();
        if (id == lastId && now - lastTime < interval) {
            return true;
        }
        lastId = id;
        lastTime = now;
        return false;
    }
}
