/*
 * Forwards to android.util.Log at info, debug and error levels, replacing a null tag with a fixed
 * default.
 */
package com.brilavan.core.common.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; a null tag is logged under a default tag.
 */
public class LogUtil {
    private static final String DEFAULT_TAG = "brilavan";

    private static String tag(String tag) {
        return tag != null ? tag : DEFAULT_TAG;
    }

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag(tag), String.valueOf(msg), t);
    }
}
