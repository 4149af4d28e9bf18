/*
 * Thin wrappers that write a message at each Android log level under one fixed tag.
 */
package com.brimemex.base.util;

import android.util.Log;

public class LogUtil {

    static final String TAG = "PocketHelper";

    private LogUtil() {
    }

    public static void e(String message) {
        log(Log.ERROR, message);
    }

    public static void w(String message) {
        log(Log.WARN, message);
    }

    public static void i(String message) {
        log(Log.INFO, message);
    }

    public static void d(String message) {
        log(Log.DEBUG, message);
    }

    public static void v(String message) {
        log(Log.VERBOSE, message);
    }

    /**
     * Log.println takes the priority constant directly, for example Log.ERROR when called from e.
     */
    static void log(int level, String message) {
        Log.println(level, TAG, message);
    }
}
