/*
 * Static helpers that write to the Android log under one tag, at info level for log and debug
 * level for debug.
 */
package com.minetro.util;

import android.util.Log;

// 日志工具：log 为普通日志，debug 为调试日志
public class Logger {
    private static final String TAG = "minetro";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
