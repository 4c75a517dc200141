/*
 * Process-wide static logger: each log method joins its arguments with single spaces, writes the
 * text to Logcat under one fixed tag when LOG_ENABLE is set, and passes the same text to the
 * registered listener whether or not Logcat output is on. The Interior variants add a second gate,
 * INTERIOR_LOG_ENABLE, then delegate to the plain method of the same level. The setters change
 * these switches and the listener for all later calls.
 */
package com.dravanex.blecenter.utils;

import android.util.Log;

import com.dravanex.blecenter.abstraction.LibLogListener;

/**
 * 库内日志输出类
 */
public final class QNLogger {

    private static boolean INTERIOR_LOG_ENABLE = true;
    private static boolean LOG_ENABLE = true;
    private static String TAG = "QN-BLE";
    private static LibLogListener listener;

    public static void logInteriorD(String... args) {
        if (INTERIOR_LOG_ENABLE) {
            logD(args);
        }
    }

    /**
     * The first argument is text, not the Logcat tag: logD("Scale", "ok") logs "Scale ok" under
     * TAG.
     */
    public static void logD(String... args) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            stringBuilder.append(args[i]);
            if (i < args.length - 1) {
                stringBuilder.append(" ");
            }
        }
        if (LOG_ENABLE) {
            Log.d(TAG, stringBuilder.toString());
        }
        // The listener receives every message regardless of LOG_ENABLE, with no level information.
        if (null != listener) {
            listener.log(stringBuilder.toString());
        }
    }

    public static void logInteriorI(String... args) {
        if (INTERIOR_LOG_ENABLE) {
            logI(args);
        }
    }

    public static void logI(String... args) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            stringBuilder.append(args[i]);
            if (i < args.length - 1) {
                stringBuilder.append(" ");
            }
        }
        if (LOG_ENABLE) {
            Log.i(TAG, stringBuilder.toString());
        }
        if (null != listener) {
            listener.log(stringBuilder.toString());
        }
    }

    public static void logInteriorE(String... args) {
        if (INTERIOR_LOG_ENABLE) {
            logE(args);
        }
    }

    public static void logE(String... args) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            stringBuilder.append(args[i]);
            if (i < args.length - 1) {
                stringBuilder.append(" ");
            }
        }
        if (LOG_ENABLE) {
            Log.e(TAG, stringBuilder.toString());
        }
        if (null != listener) {
            listener.log(stringBuilder.toString());
        }
    }

    /**
     * 是否处于SDK输出状态
     * @return
     */
    public static boolean isSdkMode() {
        return !INTERIOR_LOG_ENABLE;
    }

    public static void setInteriorLogEnable(boolean enable) {
        INTERIOR_LOG_ENABLE = enable;
    }

    public static void setLogEnable(boolean enable) {
        LOG_ENABLE = enable;
    }

    /**
     * Passing null stops forwarding; only one listener is held, and a new one replaces the old.
     */
    public static void setListener(LibLogListener listener) {
        QNLogger.listener = listener;
    }
}
