/*
 * Converts amounts in fen, given as text, to yuan text with two decimals.
 */
package com.lk.kbl.pay.utils;

import java.math.BigDecimal;

public class AmountUtils {
    /**
     * 分转元, 保留两位小数; 空值按0处理
     */
    public static String changeFen2Yuan(String fen) {
        if (fen == null || fen.trim().length() == 0) {
            fen = "0";
        }
        // "12345" becomes "123.45", and blank input becomes "0.00". Input that would have more
        // than two decimals after the shift makes setScale throw ArithmeticException.
        return new BigDecimal(fen.trim()).movePointLeft(2).setScale(2).toPlainString();
    }
}
