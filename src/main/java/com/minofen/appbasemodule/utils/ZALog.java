/*
 * Wraps android.util.Log at four levels, and each call forwards only while DEBUG is true. The
 * one-argument forms use the tag "zalog".
 */
package com.minofen.appbasemodule.utils;

import android.util.Log;

public class ZALog {
    static final String TAG = "zalog";

    /**
     * Starts on, and enableAppLog switches logging for every caller at once.
     */
    static boolean DEBUG = true;

    public static void d(String message) {
        d(TAG, message);
    }

    public static void v(String message) {
        v(TAG, message);
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void d(String tag, String message) {
        if (DEBUG) Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        if (DEBUG) Log.v(tag, message);
    }

    public static void e(String tag, String message) {
        if (DEBUG) Log.e(tag, message);
    }

    public static void i(String tag, String message) {
        if (DEBUG) Log.i(tag, message);
    }

    public static void enableAppLog(boolean bEnable) {
        DEBUG = bEnable;
    }
}
