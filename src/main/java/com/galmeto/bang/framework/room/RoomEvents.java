/*
 * Room-wide events a broadcaster forwards to fragments, added on top of the UI callbacks.
 */
package com.galmeto.bang.framework.room;

import com.galmeto.bang.framework.room.base.RoomUiCallback;

public interface RoomEvents extends RoomUiCallback {
    void onModeChanged(int mode);

    void onResumeAll();

    void onPauseAll();

    void onRefreshAll();


}
