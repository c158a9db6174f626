package com.daldavan.shenzhenheadline.utils.widget.ticker;

/**
 * Character lists for TickerView.
 */
public class TickerUtils {

    /** Digits in order plus the separators of an amount, e.g. "1,234.50". */
    public static char[] getDefaultListForUSCurrency() {
        return "0123456789.,".toCharArray();
    }
}
