/*
 * Static logger whose tag, level and thread-prefix switch are shared, so init and the chained
 * Settings calls change every later call. Nothing prints unless the level is LogLevel.FULL. json
 * pretty-prints objects with an indent of 2 and falls back to the raw text.
 */
package com.lk.kbl.pay.tool;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志工具
 */
public class Logger {
    private static String tag = "KBL";
    private static LogLevel level = LogLevel.FULL;
    private static boolean showThread = true;

    /**
     * Returns a Settings so hideThreadInfo and setLogLevel can be chained after init.
     */
    public static Settings init(String newTag) {
        tag = newTag;
        return new Settings();
    }

    public static class Settings {
        public Settings hideThreadInfo() {
            showThread = false;
            return this;
        }

        public Settings setLogLevel(LogLevel logLevel) {
            level = logLevel;
            return this;
        }
    }

    /**
     * Logs under the caller's tag t, not the stored tag.
     */
    public static void e(String t, String msg) {
        if (level == LogLevel.FULL) {
            Log.e(t, thread() + msg);
        }
    }

    public static void json(String json) {
        json(tag, json);
    }

    public static void json(byte[] json) {
        // Null bytes become an empty string, which fails JSON parsing and is logged as empty text.
        // Bytes are decoded with the platform default charset.
        json(tag, json == null ? "" : new String(json));
    }

    public static void json(String t, byte[] json) {
        json(t, json == null ? "" : new String(json));
    }

    public static void json(String t, String json) {
        if (level != LogLevel.FULL) {
            return;
        }
        try {
            Log.d(t, thread() + new JSONObject(json).toString(2));
        } catch (JSONException e) {
            Log.d(t, thread() + json);
        }
    }

    private static String thread() {
        // Gives a prefix such as "[main] ", or nothing when thread info is hidden.
        return showThread ? "[" + Thread.currentThread().getName() + "] " : "";
    }
}
