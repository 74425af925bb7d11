package com.za.util;

import android.util.Log;

/**
 * The SDK's log: logcat while debug is on, and every line also goes to LogUtil's running log file
 * (written only while LogUtil's own switch is on).
 */
public class ZALog {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void v(String tag, String msg) {
        if (debug) Log.v(tag, msg);
        LogUtil.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, msg);
        LogUtil.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (debug) Log.i(tag, msg);
        LogUtil.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (debug) Log.e(tag, msg);
        LogUtil.e(tag, msg);
    }
}
