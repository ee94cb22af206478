/*
 * Gives static code the application context held by the framework.
 */
package com.galmeto.bangim;

import android.content.Context;

import com.galmeto.bang.framework.Framework;

public class AppContext{

    public static Context getContext() {
        return Framework.getApplication();
    }
}
