/*
 * Stand-in for the reader SDK (com.icardpay.zxbbluetooth, not served): its log helper, writing to
 * android.util.Log under the tag "ZxbBluetooth".
 */
package com.icardpay.zxbbluetooth.sdk.utils;

import android.util.Log;

public final class Logger {

    private static final String TAG = "ZxbBluetooth";

    private Logger() {
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
