/*
 * Runs one card trade on a background thread. It turns the amount string into fen and calls
 * doTrade on the shared POSManage. Only when that returns 0 does it read the track, IC, expiry and
 * PIN data from the same manager and post them as text through util.HandData, followed by a
 * success event. Any other code, or any exception along the way, posts a hint and the fail event
 * instead.
 */
package com.lk.kbl.pay.activity.swing.qpos;

import android.os.Handler;
import android.text.TextUtils;

import com.lk.kbl.pay.beans.MPEvent;

import zenmeza.qpos.Controller.POSManage;
import zenmeza.qpos.Controller.util;

public class ThreadSwipCard extends Thread {

	private Handler mHandler;
	private POSManage pm;
	private String money;

	public ThreadSwipCard(Handler mHandler, POSManage pm, String money) {
		this.mHandler = mHandler;
		this.pm = pm;
		this.money = money;
	}

	@Override
	public void run() {
		try {
			// 金额转换为分，四舍五入避免浮点误差
			int amount = (int) Math.round(Double.parseDouble(money) * 100);
			int result = pm.doTrade(Integer.toString(amount));
			if (result == 0) {
				// 0 或 128 视为成功
				if (result == 0 || result == 128) {
					String tk2 = null;
					String tk3 = null;
					String expiryDate = null;
					String[] resultTk = pm.getCardEncTrackData();
					// A null array leaves both tracks null, and they then print as "null" in the
					// message.
					if (resultTk != null) {
						tk2 = resultTk[0];
						tk3 = resultTk[1];
					}
					String temp55 = pm.getIcCardData55();
					if (!TextUtils.isEmpty(temp55)) {
						// Drops the last 8 characters of the field 55 data; a non-empty value
						// shorter than 8 throws and ends the trade as a failure.
						temp55 = temp55.substring(0, temp55.length() - 8);
					}
					String icCardNumber = pm.getIcCardNumber();
					String icCardSerialNum = pm.getIcCardSerialNum();
					String icCardEncTrack2Data = pm.getIcCardEncTrack2Data();
					// Keeps the first 4 characters of the expiry date; a null or shorter value
					// throws and turns the whole trade into a failure.
					expiryDate = pm.getExpiryDate().substring(0, 4);
					String pin = pm.getPinCipher();
					util.HandData(mHandler, "\n二磁:" + tk2 + "\n三磁:" + tk3
							+ "\n55域:" + temp55 + "\nIC卡号:" + icCardNumber
							+ "\nIC卡序列号:" + icCardSerialNum + "\nIC卡二磁:"
							+ icCardEncTrack2Data + "\n有效时间:" + expiryDate + "\npin:"
							+ pin, 0);
					mHandler.sendEmptyMessage(MPEvent.TradeResult.SWIPING_CARD_SUCCESSFUL);
				} else {
					util.HandData(mHandler, ErrorHint.errorMap.get(result)
							+ "~错误码：" + Integer.toHexString(result), 0);
					mHandler.sendEmptyMessage(MPEvent.TradeResult.SWIPING_CARD_FAIL);
				}
			} else {
				// The hint is looked up by the raw code, and the same code is appended in hex, so
				// 26 prints as "1a".
				util.HandData(mHandler, ErrorHint.errorMap.get(result)
						+ "~错误码：" + Integer.toHexString(result), 0);
				mHandler.sendEmptyMessage(MPEvent.TradeResult.SWIPING_CARD_FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			util.HandData(mHandler, "发送异常！", 0);
			mHandler.sendEmptyMessage(MPEvent.TradeResult.SWIPING_CARD_FAIL);
		}
	}
}
