/*
 * Stand-in for the QPOS SDK's PSK audio-jack reader transport (zenmeza.qpos.PosAudio.QposAudio.QPOSPsk, not served).
 * This app drives only the Bluetooth reader; no audio reader is ever attached here, so every exchange
 * reports "no reader" (7684) and the Bluetooth calls keep the "not supported" defaults of POS.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import zenmeza.qpos.Controller.POS;
import zenmeza.qpos.Controller.util;

public class QPOSPsk extends POS {

	/** 无读卡器 */
	private static final int ERR_NO_POS = 7684;

	@Override
	public byte[] SendData(byte[] command, int timeout, byte[] waitCmd, int verifyMode) {
		return util.IntToHex(ERR_NO_POS);
	}

	@Override
	public int write(byte[] command, int verifyMode, int timeout, boolean noReply) {
		return ERR_NO_POS;
	}
}
