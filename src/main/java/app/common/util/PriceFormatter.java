package app.common.util;

import java.math.BigDecimal;

/**
 * Price texts. Amounts are in fen (1/100 yuan).
 */
public final class PriceFormatter {

    private PriceFormatter() {
    }

    /**
     * Yuan without trailing zeros: 600 gives "6", 650 "6.5", 1 "0.01".
     */
    public static String format(int amount) {
        return BigDecimal.valueOf(amount, 2).stripTrailingZeros().toPlainString();
    }

    /**
     * The amount after a currency sign, so never empty: 500 gives "¥5".
     */
    public static String formatAmount(int amount) {
        return "¥" + format(amount);
    }

    /**
     * Price of a pack or voucher: free at 0 or less; priceType 1 is money, any other type points.
     */
    public static String formatPrice(int price, int priceType) {
        if (price <= 0) {
            return "免费";
        }
        return priceType == 1 ? formatAmount(price) : price + "积分";
    }
}
