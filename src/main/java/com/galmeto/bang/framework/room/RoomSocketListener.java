/*
 * Socket message listener that forwards every connection event, error and JSON message to all
 * RoomMessageCallback entries held by RoomFragmentManager. The callback array is fetched from the
 * singleton on every access, so fragments added or removed between events are picked up without
 * re-registering. Login messages come from RoomMessageBuilder and carry only the room id.
 */
package com.galmeto.bang.framework.room;

import android.util.SparseArray;

import com.galmeto.basic.ws.socket.BaseMessageListener;
import com.galmeto.bang.framework.room.base.RoomMessageBuilder;
import com.galmeto.bang.framework.room.base.RoomMessageCallback;

import org.json.JSONObject;

public class RoomSocketListener implements BaseMessageListener {

    private SparseArray<RoomMessageCallback> getListeners() {
        return RoomFragmentManager.getInstance().getListeners();
    }

    @Override
    public void onConnected() {
        if (getListeners().size() > 0) {
            // Visits callbacks in ascending key order, unlike visitFragments, which runs from the
            // top key down.
            for (int i = 0; i < getListeners().size(); i++) {
                int key = getListeners().keyAt(i);
                getListeners().get(key).onConnected();
            }
        }
    }

    @Override
    public void onConnectStart() {
        if (getListeners().size() > 0) {
            for (int i = 0; i < getListeners().size(); i++) {
                int key = getListeners().keyAt(i);
                getListeners().get(key).onConnectStart();
            }
        }
    }

    @Override
    public void onSocketRelease() {
        if (getListeners().size() > 0) {
            for (int i = 0; i < getListeners().size(); i++) {
                int key = getListeners().keyAt(i);
                getListeners().get(key).onSocketRelease();
            }
        }
    }

    @Override
    public void onError(int errorType, int errorData) {
        if (getListeners().size() > 0) {
            for (int i = 0; i < getListeners().size(); i++) {
                int key = getListeners().keyAt(i);
                getListeners().get(key).onError(errorType, errorData);
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // The exception form of an error is delivered as onException, separate from the numeric
        // onError.
        if (getListeners().size() > 0) {
            for (int i = 0; i < getListeners().size(); i++) {
                int key = getListeners().keyAt(i);
                getListeners().get(key).onException(e);
            }
        }
    }

    @Override
    public void onMessage(JSONObject data) {
        if (getListeners().size() > 0) {
            for (int i = 0; i < getListeners().size(); i++) {
                int key = getListeners().keyAt(i);
                getListeners().get(key).onMessage(data);
            }
        }
    }

    @Override
    public String createLoginRoomMsg(long roomId, int source) {
        // source is not included in the message.
        return RoomMessageBuilder.createLoginRoomMsg(roomId);
    }

    @Override
    public String createHeartbeatMsg() {
        // Returns null instead of a heartbeat string.
        return null;
    }
}
