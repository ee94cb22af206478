package com.galmeto.bangim;

import android.content.Context;

public class AppContext{
    private static Context context ;

    /**
     * Message summaries read their string resources through this context.
     */
    public static Context getContext() {
        return context;
    }
}
