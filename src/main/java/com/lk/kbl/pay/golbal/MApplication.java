/*
 * Application subclass that publishes itself and a preferences wrapper as static fields in
 * onCreate, and gates actions on the user's real-name status. Code that reads mApplicationContext
 * or mSharedPref before onCreate runs sees null.
 */
package com.lk.kbl.pay.golbal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.lk.kbl.pay.tool.T;

public class MApplication extends Application {
    public static MApplication mApplicationContext;
    public static SharePref mSharedPref;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplicationContext = this;
        mSharedPref = new SharePref(this);
    }

    /**
     * 实名认证通过(状态2)后才能操作, 否则提示原因
     */
    public boolean chechStatus() {
        // Only status 2 returns true. Statuses 1 and 3 show their own toast, and every other
        // value, including the default 0, falls to the generic prompt.
        switch (User.uStatus) {
            case 2:
                return true;
            case 1:
                T.ss("实名认证审核中");
                break;
            case 3:
                T.ss("实名认证未通过");
                break;
            default:
                T.ss("请先进行实名认证");
                break;
        }
        return false;
    }

    public static class SharePref {
        private final SharedPreferences sp;

        SharePref(Context context) {
            // One private file named kbl_pay backs every key.
            sp = context.getSharedPreferences("kbl_pay", Context.MODE_PRIVATE);
        }

        public String getSharePrefString(String key) {
            // A missing key reads as an empty string, never null.
            return sp.getString(key, "");
        }

        public boolean getSharePrefBoolean(String key, boolean defValue) {
            return sp.getBoolean(key, defValue);
        }

        public void putSharePrefString(String key, String value) {
            // commit writes synchronously, so the calling thread waits until the value is stored.
            sp.edit().putString(key, value).commit();
        }
    }
}
