/*
 * Static switch that gates error logging to logcat under the tag QPOS.
 */
package zenmeza.qpos.Record;

import android.util.Log;

/**
 * SDK日志，打开后输出到 logcat
 */
public final class L {
	private static final String TAG = "QPOS";
	/**
	 * volatile, so a toggle made on one thread is seen by logging threads.
	 */
	private static volatile boolean isOpen = false;

	private L() {
	}

	public static void isOpenLog(boolean open) {
		isOpen = open;
	}

	public static void e(String msg) {
		if (isOpen) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
