package com.androidplus.util;

import android.util.Log;

/**
 * Stand-in for com.androidplus.util.LogUtils: android.util.Log once setDebug(true) is called.
 */
public class LogUtils {
    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void e(String tag, String msg) {
        if (sDebug) {
            Log.e(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }
}
