/*
 * Holds the device's Android release string, read once when the class loads.
 */
package com.lk.kbl.pay.golbal;

import android.os.Build;

public class Constant {
    // 系统版本
    public static final String SYS_VERSIN = Build.VERSION.RELEASE;
}
