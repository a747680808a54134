/*
 * Asks the reader for its terminal id on a worker thread and posts an empty success or failure
 * message to the Handler. An exception becomes the generic code 7682 and is reported as failure;
 * the id itself is not sent.
 */
package com.lk.kbl.pay.activity.swing.qpos;

import android.os.Handler;

import com.lk.kbl.pay.beans.MPEvent;

import zenmeza.qpos.Controller.POSManage;

/**
 * 读取终端号：成功发 500，失败发 501
 */
public class ThreadGetTerminalIDTest extends Thread {

	private Handler mHandler;
	private POSManage pm;

	public ThreadGetTerminalIDTest(Handler mHandler, POSManage pm) {
		this.mHandler = mHandler;
		this.pm = pm;
	}

	@Override
	public void run() {
		int result;
		try {
			result = pm.doGetTerminalID();
		} catch (Exception e) {
			e.printStackTrace();
			result = 7682;
		}
		mHandler.sendEmptyMessage(result == 0 ? MPEvent.TradeResult.SN_SUCCESSFUL : MPEvent.TradeResult.SN_FAIL);
	}
}
