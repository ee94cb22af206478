/*
 * Receiver of room socket events; RoomSocketListener forwards each event to every registered
 * instance.
 */
package com.galmeto.bang.framework.room.base;

import org.json.JSONObject;

public interface RoomMessageCallback {
    void onConnected();

    void onConnectStart();

    void onSocketRelease();

    void onError(int what, int extra);

    void onException(Exception e);

    void onMessage(JSONObject message);
}
