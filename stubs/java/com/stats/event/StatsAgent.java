// Stand-in for an analytics service's event agent: onEvent(ctx, id) hands on to the UMeng
// stand-in (com.f.a.c_2), which records nothing.
package com.stats.event;

import android.content.Context;

public class StatsAgent {

    public static void onEvent(Context context, String eventId) {
        com.f.a.c_2.a(context, eventId);
    }
}
