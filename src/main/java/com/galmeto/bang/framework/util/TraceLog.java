/*
 * Every line goes to logcat at debug level under one tag, with the caller's tag as a prefix. For
 * example, traceAction("enter") logs "action: enter" under TraceLog.
 */
package com.galmeto.bang.framework.util;

import android.util.Log;

/**
 * Trace lines for following the room and push flows in the log.
 */
public class TraceLog {
    private static final String TAG = "TraceLog";

    public static void log(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void traceAction(String msg) {
        log("action", msg);
    }
}
