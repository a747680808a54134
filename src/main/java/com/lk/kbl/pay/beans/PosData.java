/*
 * Process-wide holder of the current card transaction. CashInActivity writes the amount, and
 * confirmation screens such as SignaturePadActivity, CardBalanceConfirmActivity and
 * EquAddConfirmActivity read the card and terminal fields back. Nothing here clears the values, so
 * fields from an earlier transaction remain until they are overwritten.
 */
package com.lk.kbl.pay.beans;

/**
 * 刷卡过程中采集的交易数据
 */
public class PosData {
    /**
     * Single shared instance, created on the first getPosData call and never reset.
     */
    private static PosData posData;

    /**
     * Whole fen as a decimal string, e.g. "1234" for 12.34 yuan, as toFen in CashInActivity
     * produces.
     */
    private String payAmt;// 交易金额(分)
    private String termNo;// 终端号
    private String termType;// 终端类型
    private String track;// 磁道数据
    private String mediaType;// 介质类型 01磁条卡 02IC卡
    private String payType;// 支付方式
    private String cardNo;// 卡号
    private String period;// 卡有效期
    private String pinblok;// PIN密文
    private String icdata;// 55域数据
    private String crdnum;// IC卡序列号
    private String random;// 随机数
    private String type;// 刷卡器类型
    private String rate;// 费率

    /**
     * Returns the same instance on every call, so a value written on one screen is seen by the
     * next.
     */
    public static PosData getPosData() {
        if (posData == null) {
            posData = new PosData();
        }
        return posData;
    }

    public String getPayAmt() {
        return payAmt;
    }

    public void setPayAmt(String payAmt) {
        this.payAmt = payAmt;
    }

    public String getTermNo() {
        return termNo;
    }

    public void setTermNo(String termNo) {
        this.termNo = termNo;
    }

    public String getTermType() {
        return termType;
    }

    public void setTermType(String termType) {
        this.termType = termType;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPinblok() {
        return pinblok;
    }

    public void setPinblok(String pinblok) {
        this.pinblok = pinblok;
    }

    public String getIcdata() {
        return icdata;
    }

    public void setIcdata(String icdata) {
        this.icdata = icdata;
    }

    public String getCrdnum() {
        return crdnum;
    }

    public void setCrdnum(String crdnum) {
        this.crdnum = crdnum;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
