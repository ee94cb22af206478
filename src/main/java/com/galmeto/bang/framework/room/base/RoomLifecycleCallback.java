/*
 * Room lifecycle hooks handled by a fragment's delegate.
 */
package com.galmeto.bang.framework.room.base;

public interface RoomLifecycleCallback {
    void onRoomEnter();

    void onConnectStart();

    void onChatSent(String content);

    void onSocketRelease();

    void onRoomRefresh();
}
