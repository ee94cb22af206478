// Stand-in for an analytics service's event agent: sendEvent(ctx, id) hands on to the UMeng
// stand-in (com.f.a.c_2), which records nothing.
package com.analytics.event;

import android.content.Context;

public class StatsAgent {

    public static void sendEvent(Context context, String eventId) {
        com.f.a.c_2.a(context, eventId);
    }
}
