/*
 * Socket listener that forwards each connection event, error and incoming JSON message to every
 * RoomMessageCallback registered in RoomManager, in ascending key order. It fetches the handler
 * array from the singleton on each access, so rooms added or removed between events are seen. Both
 * message builders return null.
 */
package com.galmeto.bang.push.room;

import android.util.SparseArray;

import com.galmeto.basic.ws.socket.BaseMessageListener;
import com.galmeto.bang.framework.room.base.RoomMessageCallback;

import org.json.JSONObject;

public class RoomSocketListener implements BaseMessageListener {
    /**
     * Goes through getInstance each time. After RoomManager.release this yields a fresh manager's
     * empty array, not null.
     */
    private SparseArray<RoomMessageCallback> getRoomHandlers() {
        return RoomManager.getInstance().getRoomHandlers();
    }

    @Override
    public void onConnected() {
        // size() is read again on every pass, so a callback that adds or removes a room changes
        // how many entries the same loop visits.
        if (getRoomHandlers().size() > 0) {
            for (int i = 0; i < getRoomHandlers().size(); i++) {
                int key = getRoomHandlers().keyAt(i);

                RoomMessageCallback callback = getRoomHandlers().get(key);
                callback.onConnected();
            }
        }
    }

    @Override
    public void onConnectStart() {
        if (getRoomHandlers().size() > 0) {
            for (int i = 0; i < getRoomHandlers().size(); i++) {
                int key = getRoomHandlers().keyAt(i);

                RoomMessageCallback callback = getRoomHandlers().get(key);
                callback.onConnectStart();
            }
        }
    }

    @Override
    public void onSocketRelease() {
        if (getRoomHandlers().size() > 0) {
            for (int i = 0; i < getRoomHandlers().size(); i++) {
                int key = getRoomHandlers().keyAt(i);

                RoomMessageCallback callback = getRoomHandlers().get(key);
                callback.onSocketRelease();
            }
        }
    }

    @Override
    public void onError(int type, int errorId) {
        if (getRoomHandlers().size() > 0) {
            for (int j = 0; j < getRoomHandlers().size(); j++) {
                int key = getRoomHandlers().keyAt(j);

                RoomMessageCallback callback = getRoomHandlers().get(key);
                callback.onError(type, errorId);
            }
        }
    }

    /**
     * Exceptions go to onException, which RoomMessageHandler leaves empty.
     */
    @Override
    public void onError(Exception e) {
        if (getRoomHandlers().size() > 0) {
            for (int i = 0; i < getRoomHandlers().size(); i++) {
                int key = getRoomHandlers().keyAt(i);

                RoomMessageCallback callback = getRoomHandlers().get(key);
                callback.onException(e);
            }
        }
    }

    /**
     * Every registered room gets every message. RoomMessageHandler routes by MsgTag alone, not by
     * room.
     */
    @Override
    public void onMessage(JSONObject data) {
        if (getRoomHandlers().size() > 0) {
            for (int i = 0; i < getRoomHandlers().size(); i++) {
                int key = getRoomHandlers().keyAt(i);

                RoomMessageCallback callback = getRoomHandlers().get(key);
                callback.onMessage(data);
            }
        }

    }

    @Override
    public String createLoginRoomMsg(long roomId, int type) {
        return null;
    }

    @Override
    public String createHeartbeatMsg() {
        return null;
    }

}
