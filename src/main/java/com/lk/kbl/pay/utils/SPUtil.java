/*
 * Stores and reads a single notice count in the private "noticeNumber" preferences file. A lazily
 * created shared instance is handed out by getInstance. Each method fetches the preferences again
 * from the Context it is given.
 */
package com.lk.kbl.pay.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类描述: SharePrefence辅助类
 */


public class SPUtil {
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private static SPUtil spUtil;

    public SPUtil() {

    }

    /**
     * Creates the instance on first use; later calls return the same object.
     */
    public static SPUtil getInstance() {
        if (spUtil == null) {
            spUtil = new SPUtil();
        }
        return spUtil;
    }

    public void SaveNoticeNumber(Context context, int noticeNumber) {
        sp = context.getSharedPreferences("noticeNumber", context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putInt("noticeNumber", noticeNumber);
        // commit writes synchronously before returning.
        editor.commit();

    }

    public int getNoticeNumber(Context context) {
        sp = context.getSharedPreferences("noticeNumber", context.MODE_PRIVATE);
        // Returns 0 when no count has been saved yet.
        int noticeNumber = sp.getInt("noticeNumber", 0);
        return noticeNumber;
    }
}
