package com.za.util;

import android.util.Log;

import com.za.deviceinfo.EventManager;

/**
 * The SDK's log: logcat while debug is on, and every line also goes to LogUtil's running log file
 * (written only while LogUtil's own switch is on). Lines logged before init has given the SDK its
 * context stay out of the file, because LogUtil's permission check reads that context.
 */
public class ZALog {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    private static boolean toFile() {
        return EventManager.getInstance().getContext() != null;
    }

    public static void v(String tag, String msg) {
        if (debug) Log.v(tag, msg);
        if (toFile()) LogUtil.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, msg);
        if (toFile()) LogUtil.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (debug) Log.i(tag, msg);
        if (toFile()) LogUtil.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (debug) Log.e(tag, msg);
        if (toFile()) LogUtil.e(tag, msg);
    }
}
