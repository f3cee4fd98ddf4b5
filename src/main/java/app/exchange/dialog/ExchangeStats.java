/*
 * Holds one shared set of three counts (packs, vouchers, activities) that refresh fills from a
 * GiftApi response; the getters return the values from the last successful response, or 0 before
 * any.
 */
package app.exchange.dialog;

import com.meta.android.mpg.foundation.net.RequestCallback;
import com.meta.android.mpg.payment.bean.GiftBean;

public class ExchangeStats {
    private int packCount;
    private int voucherCount;
    private int activityCount;

    /**
     * Class-loading holder: INSTANCE is built once, on the first getInstance call.
     */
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

    /**
     * Fetches the three counts for the game and stores them. A failed request keeps the old ones.
     */
    public void refresh() {
        GiftApi.fetchGiftCounts(new RequestCallback<GiftBean>() {
            @Override
            public void onSuccess(GiftBean bean) {
                // If any of these checks fails, all three counts stay as they were, the same as
                // onFailure.
                if (bean != null && bean.isSuccess() && bean.getData() != null) {
                    packCount = toInt(bean.getData().get("packCount"));
                    voucherCount = toInt(bean.getData().get("voucherCount"));
                    activityCount = toInt(bean.getData().get("activityCount"));
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Returns intValue for any Number, so 3.0 gives 3; a missing key, a null or a String such as
     * "3" gives 0.
     */
    private static int toInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
