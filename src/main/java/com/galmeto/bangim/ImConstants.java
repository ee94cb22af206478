/*
 * Static IM SDK settings; logLevel stores a TIMLogLevel ordinal, the form SdkInit.init maps back
 * to a level.
 */
package com.galmeto.bangim;

import com.tencent.TIMLogLevel;

public class ImConstants {
    public static boolean enableLog = true;
    public static int logLevel = TIMLogLevel.DEBUG.ordinal();
    public static int accountType = 5296;
    public static int sdkAppId = 1400011416;

}
