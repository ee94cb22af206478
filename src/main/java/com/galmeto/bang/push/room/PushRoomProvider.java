package com.galmeto.bang.push.room;

/**
 * Supplies the fragment for each page of a push room.
 */
public interface PushRoomProvider {
    BasePushRoomFragment getLiveFragment();

    BasePushRoomFragment getAudienceFragment();

    BasePushRoomFragment getHostFragment();

    BasePushRoomFragment getSettingsFragment();

    void refreshPages();
}
