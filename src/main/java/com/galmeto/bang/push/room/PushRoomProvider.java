/*
 * Supplies room fragments for landscape, portrait, preview and finished screens, plus a page
 * refresh call.
 */
package com.galmeto.bang.push.room;

public interface PushRoomProvider {
    BasePushRoomFragment getLandscapeFragment();

    BasePushRoomFragment getPortraitFragment();

    BasePushRoomFragment getPreviewFragment();

    BasePushRoomFragment getFinishedFragment();

    void refreshPages();
}
