/*
 * Strips HTML markup down to plain text, and turns null into an empty string.
 */
package com.lk.kbl.pay.utils;

import android.text.Html;

public class HtmlUtils {
    /**
     * 去掉HTML标签, 取出文字
     */
    public static String getTextFromHtml(String html) {
        if (html == null) {
            return "";
        }
        // trim drops the leading and trailing whitespace left by the parsed markup.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
