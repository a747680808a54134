/*
 * Stand-in for the QPOS SDK's PSK audio-jack reader transport (zenmeza.qpos.PosAudio.QposAudio.QPOSPsk, not served).
 * This app drives only the Bluetooth reader; no audio reader is ever attached here, so every exchange
 * keeps POS's "no reader" (7684) answer and the Bluetooth calls its "not supported" defaults.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import zenmeza.qpos.Controller.POS;

public class QPOSPsk extends POS {
}
