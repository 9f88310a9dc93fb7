package com.brilavan.core.common.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {

    /**
     * Runs r on the main looper after ms milliseconds.
     */
    public static void postDelayed(Runnable r, long ms) {
        // A delay of 0 still queues r for a later loop pass, even when called on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }
}
