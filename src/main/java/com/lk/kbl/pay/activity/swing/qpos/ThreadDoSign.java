/*
 * Runs the reader's sign-in with the three keys on a worker thread. It reports only success or
 * failure to the Handler as an empty message, and any exception counts as failure.
 */
package com.lk.kbl.pay.activity.swing.qpos;

import android.os.Handler;

import com.lk.kbl.pay.beans.MPEvent;

import zenmeza.qpos.Controller.POSManage;

/**
 * 三密钥签到：成功发 400，失败发 401
 */
public class ThreadDoSign extends Thread {

	private Handler mHandler;
	private POSManage pm;
	private String tck;
	private String pin;
	private String mac;

	public ThreadDoSign(Handler mHandler, POSManage pm, String tck, String pin, String mac) {
		this.mHandler = mHandler;
		this.pm = pm;
		this.tck = tck;
		this.pin = pin;
		this.mac = mac;
	}

	@Override
	public void run() {
		int result;
		try {
			// Only 0 counts as success. The detailed code, including 7682 from the catch, is not
			// passed to the Handler.
			result = pm.doSignIn(tck, pin, mac);
		} catch (Exception e) {
			e.printStackTrace();
			result = 7682;
		}
		mHandler.sendEmptyMessage(result == 0 ? MPEvent.TradeResult.SIGN_IN_SUCCESSFUL : MPEvent.TradeResult.SIGN_IN_FAIL);
	}
}
