package com.lk.kbl.pay.golbal;

/**
 * 接口地址
 */
public class Urls {
    // 服务器地址, 由系统属性 kbl.root.url 指定, 默认本机的服务端
    public static String ROOT_URL = System.getProperty("kbl.root.url", "http://127.0.0.1:8686");
    // 登录
    public static final String LOGIN = "/login";
    // 余额查询
    public static final String QUERY_BALANCE = "/queryBalance";
    // 系统公告
    public static final String SYSTEM_MESSAGE = "/systemMessage";
    // 首页广告图片
    public static final String MAIN_AD_IMG = "/mainAdImg";
    // 蓝牙刷卡器签到
    public static final String BLUETOOTH_SIGN = "/bluetoothSign";
}
