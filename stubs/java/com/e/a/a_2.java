// Stand-in for the obfuscated name of the LeakCanary 1.x leak watcher: a(Context) =
// isInAnalyzerProcess, a(Application) = install. No leak watching is done here.
package com.e.a;

import android.app.Application;
import android.content.Context;

public class a_2 {

    public static boolean a(Context context) {
        return false;
    }

    public static void a(Application application) {
    }
}
