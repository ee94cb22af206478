/*
 * Fans UI and lifecycle events out to the room fragments that the RoomManager singleton visits,
 * using one anonymous RoomVisitor per event. Each visitor first checks the room's isStarted() and
 * skips rooms that return false, so only started rooms get resume, pause, type, intent, room-info
 * and activity-result events. The class is abstract: the rest of PushRoomListener is left to
 * subclasses.
 */
package com.galmeto.bang.push.room.listener;

import android.content.Intent;

import com.galmeto.bang.push.room.BasePushRoomFragment;
import com.galmeto.bang.push.room.RoomManager;

public abstract class BasePushRoomListener implements PushRoomListener {
    @Override
    public void onResumeUi() {
        RoomManager.getInstance().visitRooms(new RoomManager.RoomVisitor() {
            @Override
            public void onRoom(int position, BasePushRoomFragment room) {
                // Rooms that are not started are skipped. The same guard comes before every
                // dispatch in this class.
                if (!room.isStarted()) {
                    return;
                }
                room.onResumeUi();
            }
        });
    }

    @Override
    public void onTypeChanged(int type) {
        RoomManager.getInstance().visitRooms(new RoomManager.RoomVisitor() {
            @Override
            public void onRoom(int position, BasePushRoomFragment room) {
                if (!room.isStarted()) {
                    return;
                }
                room.onTypeChanged(type);
            }
        });
    }

    @Override
    public void onPauseUi() {
        RoomManager.getInstance().visitRooms(new RoomManager.RoomVisitor() {
            @Override
            public void onRoom(int position, BasePushRoomFragment room) {
                if (!room.isStarted()) {
                    return;
                }
                room.onPauseUi();
            }
        });
    }

    @Override
    public void onNewIntent(final Intent intent) {
        RoomManager.getInstance().visitRooms(new RoomManager.RoomVisitor() {
            @Override
            public void onRoom(int position, BasePushRoomFragment room) {
                if (!room.isStarted()) {
                    return;
                }
                room.onNewIntent(intent);
            }
        });
    }

    @Override
    public void onRoomInfoUi() {
        RoomManager.getInstance().visitRooms(new RoomManager.RoomVisitor() {
            @Override
            public void onRoom(int position, BasePushRoomFragment room) {
                // Unlike the other dispatchers, this one swallows any exception from one room's
                // onRoomInfoUi inside onRoom. The visitor still returns normally, so a throwing
                // room does not stop the call from running on the next room.
                try {
                    if (!room.isStarted()) {
                        return;
                    }
                    room.onRoomInfoUi();
                } catch (Exception e) {
                    ;
                }
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        RoomManager.getInstance().visitRooms(new RoomManager.RoomVisitor() {
            @Override
            public void onRoom(int position, BasePushRoomFragment room) {
                if (!room.isStarted()) {
                    return;
                }
                room.onActivityResult(requestCode, resultCode, data);
            }
        });
    }
}
