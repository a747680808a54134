package com.lk.kbl.pay.beans;

/**
 * @描述 获取接口数据的Key
 */
public class Entity {
    //响应码
    public static final String RSP_COD = "RSPCOD";
    //响应信息
    public static final String RSP_MSG = "RSPMSG";
    //响应成功
    public static final String RSP_SUCC = "000000";
}
