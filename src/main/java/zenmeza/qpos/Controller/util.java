/*
 * Static conversions between hex text, bytes, big-endian integers and ASCII, plus a helper that
 * posts text to a Handler.
 */
package zenmeza.qpos.Controller;

import android.os.Handler;
import android.os.Message;

import java.nio.charset.StandardCharsets;

/**
 * 十六进制、整数与ASCII之间的转换工具
 */
public final class util {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private util() {
	}

	/**
	 * 十六进制串转字节数组，奇数长度时左补0，null 返回空数组
	 */
	public static byte[] HexStringToByteArray(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		String s = hex.trim();
		// "ABC" becomes "0ABC" and then {0x0A, 0xBC}.
		if (s.length() % 2 != 0) {
			s = "0" + s;
		}
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			// Character.digit gives -1 for a non-hex character, so any such character fails the
			// whole call.
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not a hex string: " + hex);
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	/**
	 * 字节数组转大写十六进制串，null 返回空串
	 */
	public static String byteArray2Hex(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking after the shift undoes sign extension, so (byte)0xA5 gives "A5" instead of a
			// negative index.
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 整数转大端字节数组（去掉高位的0字节，至少1字节），如 9993 得到 {0x27, 0x09}
	 */
	public static byte[] IntToHex(int value) {
		int n = 4;
		// Drops leading zero bytes but keeps at least one. 7684 (0x1E04) gives {0x1E, 0x04}, 0
		// gives {0x00}, and any negative value keeps all 4 bytes.
		while (n > 1 && ((value >>> ((n - 1) * 8)) & 0xFF) == 0) {
			n--;
		}
		byte[] out = new byte[n];
		for (int i = 0; i < n; i++) {
			out[i] = (byte) (value >>> ((n - 1 - i) * 8));
		}
		return out;
	}

	/**
	 * 大端字节数组转无符号整数（最多4字节）
	 */
	public static int byteArrayToInt(byte[] data) {
		int value = 0;
		if (data == null) {
			return value;
		}
		for (byte b : data) {
			// Each byte shifts the earlier ones up by 8 bits, so {0x1E, 0x04} gives 7684. Beyond 4
			// bytes only the last 4 remain, and an empty array gives 0.
			value = (value << 8) | (b & 0xFF);
		}
		return value;
	}

	/**
	 * 单字节转无符号整数
	 */
	public static int byteArrayToInt(byte b) {
		return b & 0xFF;
	}

	/**
	 * ASCII码的十六进制串还原为字符串，如 "313233" 得到 "123"
	 */
	public static String ASCIItoHex(String hex) {
		return new String(HexStringToByteArray(hex), StandardCharsets.US_ASCII);
	}

	/**
	 * 字符串转为其ASCII码的十六进制串，如 "123" 得到 "313233"
	 */
	public static String hexStringToASCII(String text) {
		return StringToAscii(text);
	}

	/**
	 * 字符串转为其ASCII码的十六进制串，如 "1000" 得到 "31303030"
	 */
	public static String StringToAscii(String text) {
		if (text == null) {
			return "";
		}
		return byteArray2Hex(text.getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * 向界面发送一条消息：what 为消息类型，obj 为文字
	 */
	public static void HandData(Handler handler, String text, int what) {
		if (handler == null) {
			return;
		}
		// obtainMessage takes a pooled Message that is already targeted at this handler.
		Message msg = handler.obtainMessage(what, text);
		handler.sendMessage(msg);
	}
}
