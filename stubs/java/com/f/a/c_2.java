// Stand-in for the obfuscated name of the UMeng analytics agent (MobclickAgent): a(ctx, id[,
// label]) = onEvent, b(ctx) = onResume, a(ctx) = onPause, a/b/c(...) setup calls. Records nothing.
package com.f.a;

import android.content.Context;

public class c_2 {

    public static void a(boolean catchUncaughtExceptions) {
    }

    public static void b(boolean debugMode) {
    }

    public static void c(Context context) {
    }

    public static void a(Context context, String eventId) {
    }

    public static void a(Context context, String eventId, String label) {
    }

    public static void b(Context context) {
    }

    public static void a(Context context) {
    }
}
