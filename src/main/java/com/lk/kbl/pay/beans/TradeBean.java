/*
 * Carries the fields of one trade record as strings, set and read through paired accessors with no
 * checks, so any value, null included, is stored as given.
 */
package com.lk.kbl.pay.beans;

import java.io.Serializable;

/**
 * Implements Serializable with no declared version id, so the runtime derives one from the class
 * shape, and adding, removing or retyping any of the thirteen fields changes how earlier
 * serialized copies read back.
 */
public class TradeBean  implements Serializable {

	private  String casType;//任务类型
	private  String prdordtype;//卡类型
	private  String custId;//客户ID
	private  String ordtime;//交易时间
	private  String prdordno;//流水号
	private  String ordstatus;//状态
	/**
	 * Amounts are kept as text; any arithmetic on ordamt or ordfee needs parsing by the caller,
	 * and no number format is enforced here.
	 */
	private  String ordamt;//金额
	private  String cardno;//卡号
	private  String ordfee;//手续费
	private  String terno;//商户编号
	/**
	 * These three share one declaration and carry no notes; like the rest they are plain strings
	 * with matching accessors.
	 */
	private  String paytyp,paySignPic,auditDesc;

	public String getCasType() {
		return casType;
	}

	public void setCasType(String casType) {
		this.casType = casType;
	}

	public String getPrdordtype() {
		return prdordtype;
	}

	public void setPrdordtype(String prdordtype) {
		this.prdordtype = prdordtype;
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getOrdtime() {
		return ordtime;
	}

	public void setOrdtime(String ordtime) {
		this.ordtime = ordtime;
	}

	public String getPrdordno() {
		return prdordno;
	}

	public void setPrdordno(String prdordno) {
		this.prdordno = prdordno;
	}

	public String getOrdstatus() {
		return ordstatus;
	}

	public void setOrdstatus(String ordstatus) {
		this.ordstatus = ordstatus;
	}

	public String getOrdamt() {
		return ordamt;
	}

	public void setOrdamt(String ordamt) {
		this.ordamt = ordamt;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getOrdfee() {
		return ordfee;
	}

	public void setOrdfee(String ordfee) {
		this.ordfee = ordfee;
	}

	public String getTerno() {
		return terno;
	}

	public void setTerno(String terno) {
		this.terno = terno;
	}

	public String getPaytyp() {
		return paytyp;
	}

	public void setPaytyp(String paytyp) {
		this.paytyp = paytyp;
	}

	public String getPaySignPic() {
		return paySignPic;
	}

	public void setPaySignPic(String paySignPic) {
		this.paySignPic = paySignPic;
	}

	public String getAuditDesc() {
		return auditDesc;
	}

	public void setAuditDesc(String auditDesc) {
		this.auditDesc = auditDesc;
	}
}
