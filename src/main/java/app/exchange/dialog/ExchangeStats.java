package app.exchange.dialog;

/**
 * PayFeatureView reads these counts to choose between opening a panel and showing the empty state.
 * All three start at 0.
 */
public class ExchangeStats {
    private int packCount;
    private int voucherCount;
    private int activityCount;

    private static class ExchangeStatsHolder {
        private static final ExchangeStats INSTANCE = new ExchangeStats();
    }

    public static ExchangeStats getInstance() {
        return ExchangeStatsHolder.INSTANCE;
    }

    public int getActivityCount() {
        return activityCount;
    }

    public int getVoucherCount() {
        return voucherCount;
    }

    public int getPackCount() {
        return packCount;
    }
}
