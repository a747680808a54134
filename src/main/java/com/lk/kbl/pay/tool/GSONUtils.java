/*
 * Converts between JSON text and Java objects through one shared static Gson instance. Syntax
 * errors are logged, and the method then returns null instead of throwing. Callers must therefore
 * check for null.
 */
package com.lk.kbl.pay.tool;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class GSONUtils {
	private static final String TAG = GSONUtils.class.getSimpleName();
	public static Gson gson = new Gson();

	/**
	 * json字符串转为指定类型的对象，解析失败时返回null
	 */
	public static <T> T parseJson(Class<T> tClass, String jsonString){
		// Stays null if parsing throws, so a malformed string yields null.
		T t = null;
		try {
			t = gson.fromJson(jsonString, tClass);
		} catch (JsonSyntaxException e) {
			Logger.e(TAG, e.getMessage());
		}
		return t;
	}
	/**
	 * 对象转为json字符串
	 * @param mObject
	 * @return
	 */
	public static String toJson(Object mObject){
		// Stays null when conversion fails, so callers must check for null.
		String parseJsonString = null;
		try {
			parseJsonString = gson.toJson(mObject);
		} catch (JsonSyntaxException e) {
			Logger.e(TAG, e.getMessage());
		}
		return parseJsonString;
	}

}
