/*
 * Looks up strings, the app label and resource ids through the application that Framework returns.
 * Its Resources are cached on first use. Every lookup except getAppName goes through res(), so
 * calling reset forces the next lookup to fetch them again.
 */
package com.galmeto.bang.framework.util;

import android.content.Context;
import android.content.res.Resources;

import com.galmeto.bang.framework.Framework;

/**
 * Strings and resource ids of the running application, read without a Context at hand.
 */
public class AppInfo {
    private static Resources resources;

    /**
     * Filled lazily, so Framework.getApplication() must already return the application by the
     * first call.
     */
    private static Resources res() {
        if (resources == null) {
            resources = Framework.getApplication().getResources();
        }
        return resources;
    }

    /**
     * Drops the cached Resources, so the next call reads them again (e.g. after a configuration
     * change).
     */
    public static void reset() {
        resources = null;
    }

    public static String getString(int resId) {
        return res().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return res().getString(resId, args);
    }

    /**
     * Read fresh on each call rather than from the cached Resources.
     */
    public static String getAppName() {
        Context app = Framework.getApplication();
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }

    /**
     * 0 when no drawable has that name.
     */
    public static int getDrawableResId(String name) {
        return res().getIdentifier(name, "drawable", Framework.getApplication().getPackageName());
    }

    /**
     * An unknown name resolves to id 0, which getString then rejects with
     * Resources.NotFoundException.
     */
    public static String getStringByName(String name) {
        return getString(res().getIdentifier(name, "string", Framework.getApplication().getPackageName()));
    }
}
