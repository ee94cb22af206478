/*
 * Thin wrappers over android.util.Log that write only when ImConstants.enableLog is set and the
 * message is non-null; the four methods differ only in log level.
 */
package com.galmeto.bangim.util;

import android.util.Log;

import com.galmeto.bangim.ImConstants;

public class Logger {
    public static void info(String tag, String info) {
        if (info != null && ImConstants.enableLog) {
            Log.i(tag, info);
        }
    }

    public static void verbose(String tag, String info) {
        if (info != null && ImConstants.enableLog) {
            Log.v(tag, info);
        }
    }

    public static void debug(String tag, String info) {
        if (info != null && ImConstants.enableLog) {
            Log.d(tag, info);
        }
    }

    public static void error(String tag, String info) {
        if (info != null && ImConstants.enableLog) {
            Log.e(tag, info);
        }
    }
}
