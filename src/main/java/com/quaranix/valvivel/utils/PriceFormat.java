/*
 * Formats money amounts with thousands grouping, dropping decimals for whole amounts unless
 * mustDecimal is set. Cent values go through toBigDecimal first.
 */
package com.quaranix.valvivel.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PriceFormat {

    public static DecimalFormat amountFormat = new DecimalFormat("###,##0.00");
    public static DecimalFormat integerFormat = new DecimalFormat("###,###");

    /**
     * 格式化BigDecimal金额
     */
    public static String formatPrice(BigDecimal price, boolean mustDecimal) {
        // Example: 150000 cents becomes 1500.00, isWhole is true, and without mustDecimal it
        // prints 1,500. By contrast, 1550 cents becomes 15.50 and prints 15.50.
        if(isWhole(price) && !mustDecimal){
            return integerFormat.format(price.longValue());
        }
        return formatDecimal(price);
    }

    /**
     * 格式化BigDecimal金额
     */
    public static String formatDecimal(BigDecimal price) {
        return amountFormat.format(price);
    }

    /**
     * 格式化元(分)为元
     */
    public static String formatCents(long cents, boolean mustDecimal) {
        return formatPrice(toBigDecimal(cents), mustDecimal);
    }


    /**
     * 格式化元(分)为元
     * @param cents 分
     */
    public static BigDecimal toBigDecimal(long cents) {
        BigDecimal decimal = BigDecimal.valueOf(cents);
        // Division by 100 at scale 2 is always exact for a long, so the rounding mode never takes
        // effect; -5 gives -0.05.
        return decimal.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_DOWN);
    }

    public static boolean isWhole(BigDecimal price) {
        return price.scale() <= 0 || price.stripTrailingZeros().scale() <= 0;
    }

}
