/*
 * Shows a short toast through the application context, so MApplication.onCreate must have run
 * first.
 */
package com.lk.kbl.pay.tool;

import android.widget.Toast;

import com.lk.kbl.pay.golbal.MApplication;

public class T {
    public static void ss(String msg) {
        Toast.makeText(MApplication.mApplicationContext, msg, Toast.LENGTH_SHORT).show();
    }
}
