/*
 * Sets up the IM SDK on each call to init: first the log level, then SDK init with the context,
 * then automatic reporting switched off.
 */
package com.galmeto.bangim.sdk;

import android.content.Context;
import android.util.Log;

import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;

public class SdkInit {
    private static final String TAG = SdkInit.class.getSimpleName();

    private SdkInit() {

    }

    /**
     * 初始化SDK 根据日志等级
     *
     * @param context
     * @param logLevel
     */
    public static void init(Context context, int logLevel) {
        // logLevel indexes TIMLogLevel.values(), so a value outside that range throws
        // ArrayIndexOutOfBoundsException before the SDK is initialised.
        TIMManager.getInstance().setLogLevel(TIMLogLevel.values()[logLevel]);
        initSdk(context);
    }

    /**
     * 初始化IMsdk
     *
     * @param context 上下文
     */
    private static void initSdk(Context context) {
        TIMManager.getInstance().init(context);
        TIMManager.getInstance().disableAutoReport();
        Log.d(TAG,"initIMsdk");
    }
}
