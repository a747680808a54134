package com.lk.kbl.pay.golbal;

/**
 * 当前登录用户
 */
public class User {
    public static final String ACTION_BROADCAST_REFRESH_USER_BALANCE = "com.lk.kbl.pay.REFRESH_USER_BALANCE";
    // 商户名称
    public static String uName;
    // 登录账号
    public static String uAccount;
    // 实名认证状态 0未认证 1审核中 2已通过 3未通过
    public static int uStatus;
    // 银行卡绑定状态 0未绑定 1审核中 2已通过 3失败
    public static int cardBundingStatus;
    // 终端数量
    public static int termNum;
    // 高级认证数量
    public static int resultSize;
    // 蓝牙刷卡器数量
    public static int bluetoothCont;
    // 余额(元)
    public static String amtT0, amtT1, amtT1y, totalAmt;
}
