/*
 * Wraps android.util.Log so that each level writes only when WSConfig.DEBUG is set and the message
 * is non-null; a null message is dropped without reaching the platform logger.
 */
package com.galmeto.basic.ws.util;

import com.galmeto.basic.ws.WSConfig;

/**
 * 日志信息的输出类
 */
public class Log {

    public static void i(String tag, String msg) {
        if (msg != null && WSConfig.DEBUG)
            android.util.Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (msg != null && WSConfig.DEBUG)
            android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (msg != null && WSConfig.DEBUG)
            android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (msg != null && WSConfig.DEBUG)
            android.util.Log.e(tag, msg);
    }

    /**
     * The same gate holds here, so with a null msg the throwable is not logged either.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (msg != null && WSConfig.DEBUG)
            android.util.Log.e(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        if (msg != null && WSConfig.DEBUG)
            android.util.Log.w(tag, msg);
    }
}
