/*
 * Wraps android.util.Log. info splits long messages into 3000-character pieces so logcat keeps all
 * of the text. d and e take their tag from the context's class name.
 */
package com.basic.framework.Util;

import android.content.Context;
import android.util.Log;

public class LoggerUtils {

    private static final int MAX_LENGTH = 3000;

    /**
     * 分段打印，接口返回等长内容不会被 logcat 截断
     */
    public static void info(String tag, String msg) {
        if (msg == null || msg.length() <= MAX_LENGTH) {
            Log.i(tag, String.valueOf(msg));
            return;
        }
        // A 7000-character message is logged as three pieces: 0–2999, 3000–5999 and 6000–6999.
        for (int i = 0; i < msg.length(); i += MAX_LENGTH) {
            Log.i(tag, msg.substring(i, Math.min(msg.length(), i + MAX_LENGTH)));
        }
    }

    /**
     * 普通单条打印
     */
    public static void infoN(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(Context context, String msg) {
        Log.d(tag(context), String.valueOf(msg));
    }

    public static void e(Context context, String msg) {
        Log.e(tag(context), String.valueOf(msg));
    }

    private static String tag(Context context) {
        // A null context still logs, under a fixed tag.
        return context == null ? "LoggerUtils" : context.getClass().getSimpleName();
    }
}
