/*
 * Stand-in for the QPOS SDK's driver-free audio-jack reader transport (zenmeza.qpos.PosAudio.XAudio.XPOSAudio, not served).
 * This app drives only the Bluetooth reader; no audio reader is ever attached here, so every exchange
 * keeps POS's "no reader" (7684) answer and the Bluetooth calls its "not supported" defaults.
 */
package zenmeza.qpos.PosAudio.XAudio;

import zenmeza.qpos.Controller.POS;

public class XPOSAudio extends POS {
}
