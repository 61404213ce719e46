/*
 * Logging helpers that send messages under one shared tag to Android's log at debug, error, info,
 * warning or verbose level. Because flag is the constant true, every call reaches
 * android.util.Log; with flag false they would all go to privateLog, which discards them.
 */
package com.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static final String TAG = "GLink =>";
    public static final boolean flag = true;

    /**
     * for debug
     */
    public static void log_D(String log) {
        if (flag) {
            Log.d(TAG, log);
        } else {
            privateLog(log);
        }
    }

    /**
     * for debug
     */
    public static void log_D(String str1, String str2) {
        if (flag) {
            // Joins the two parts with one space, so ("load", "ok") logs "load ok".
            log_D(str1 + " " + str2);
        } else {
            privateLog(str1 + " " + str2);
        }
    }

    /**
     * for release
     */
    public static void log_E(String log) {
        if (flag) {
            Log.e(TAG, log);
        } else {
            privateLog(log);
        }
    }

    /**
     * for debug
     */
    public static void log_I(String log) {
        if (flag) {
            Log.i(TAG, log);
        } else {
            privateLog(log);
        }
    }

    /**
     * for debug
     */
    public static void log_W(String log) {
        if (flag) {
            Log.w(TAG, log);
        } else {
            privateLog(log);
        }
    }

    /**
     * for debug
     */
    public static void log_V(String log) {
        if (flag) {
            Log.v(TAG, log);
        } else {
            privateLog(log);
        }
    }

    /**
     * 什么都不做
     *
     * @param log
     */
    public static void privateLog(String log) {

    }
}
