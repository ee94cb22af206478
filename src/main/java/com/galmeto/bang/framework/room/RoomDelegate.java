/*
 * Per-fragment room lifecycle hooks plus a stop event and an activity query.
 */
package com.galmeto.bang.framework.room;

import com.galmeto.bang.framework.room.base.RoomLifecycleCallback;

public interface RoomDelegate extends RoomLifecycleCallback{

    void onStopped();

    boolean isActive();
}
