/*
 * Holds integer result codes for connection, sign-in, card-swipe and SN-load events; the hundreds
 * digit picks the operation and the last digit gives the outcome, 0 success, 1 failure, 2 cancel.
 */
package com.lk.kbl.pay.beans;

public class MPEvent {

	// 交易结果错误码
	public static class TradeResult {

		// 连接成功
		public static final int CONNECTION_SUCCESSFUL = 200;
		// 连接失败
		public static final int CONNECTION_FAIL = 201;

		// 签到成功
		public static final int SIGN_IN_SUCCESSFUL = 400;
		// 签到失败
		public static final int SIGN_IN_FAIL = 401;

		// 刷卡成功
		public static final int SWIPING_CARD_SUCCESSFUL = 300;
		// 刷卡失败
		public static final int SWIPING_CARD_FAIL = 301;
		// 刷卡取消
		public static final int SWIPING_CARD_CANCEL = 302;

		// SN载入成功
		public static final int SN_SUCCESSFUL = 500;
		// SN载入失败
		public static final int SN_FAIL = 501;
	}
}
