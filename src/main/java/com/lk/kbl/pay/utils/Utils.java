/*
 * Small device and text helpers: the app version name, the first non-loopback IPv4 address, the
 * current date formatted, and a masked card number. The version and address lookups return an
 * empty string instead of throwing.
 */
package com.lk.kbl.pay.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

public class Utils {
    /**
     * 应用版本名
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 本机IPv4地址(非回环)
     */
    public static String getLocalIpAddress() {
        try {
            // Returns the first match in interface enumeration order. On a device with several
            // active networks, the result depends on that order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCurrentDate(String pattern) {
        // Builds a new formatter on each call with the default locale. An invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * 隐藏卡号: 保留前6位和后4位
     */
    public static String hiddenCardNo(String cardNo) {
        // Null and strings of 10 or fewer characters come back unchanged, since keeping 6 plus 4
        // characters would hide nothing.
        if (cardNo == null || cardNo.length() <= 10) {
            return cardNo;
        }
        StringBuilder sb = new StringBuilder(cardNo.substring(0, 6));
        // "1234567890123456" (16 characters) keeps "123456", adds 6 stars, then ends with "3456".
        for (int i = 6; i < cardNo.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(cardNo.substring(cardNo.length() - 4)).toString();
    }
}
