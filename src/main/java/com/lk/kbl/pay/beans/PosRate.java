/*
 * Carries one rate entry as three text fields with plain getters and setters; values start null
 * and are stored as given, with no parsing or checks.
 */
package com.lk.kbl.pay.beans;

public class PosRate {
	private String rateNo;
	private String rateDesc;
	private String rateMaximun;

	public String getRateNo() {
		return rateNo;
	}
	public void setRateNo(String rateNo) {
		this.rateNo = rateNo;
	}
	public String getRateDesc() {
		return rateDesc;
	}
	public void setRateDesc(String rateDesc) {
		this.rateDesc = rateDesc;
	}
	public String getRateMaximun() {
		return rateMaximun;
	}
	public void setRateMaximun(String rateMaximun) {
		this.rateMaximun = rateMaximun;
	}
}
