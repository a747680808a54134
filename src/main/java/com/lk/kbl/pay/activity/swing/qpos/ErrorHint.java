/*
 * Maps QPOS result codes to user-facing messages in a read-only map built once in the static
 * block. Looking up a code that is not listed returns null.
 */
package com.lk.kbl.pay.activity.swing.qpos;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * QPOS 错误码说明
 */
public class ErrorHint {

	public static Map<Integer, String> errorMap;

	static {
		Map<Integer, String> map = new HashMap<Integer, String>();
		// 7682 is also the code that ThreadDoSign and ThreadGetTerminalIDTest use when the reader
		// call throws.
		map.put(7682, "未知原因的错误，请重试");
		map.put(7684, "未连接读卡器");
		map.put(9985, "参数错误");
		map.put(9987, "数据包错误");
		map.put(9991, "数据长度越界");
		map.put(9992, "MAC校验错误");
		map.put(9993, "CRC校验错误");
		map.put(10000, "XOR校验错误");
		map.put(10001, "没有数据");
		errorMap = Collections.unmodifiableMap(map);
	}
}
