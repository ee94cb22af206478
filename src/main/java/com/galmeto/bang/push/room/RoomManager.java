/*
 * Process-wide registry of push room fragments and their message callbacks, kept in two
 * SparseArrays under each fragment's getRoomKey. addRoom stores both entries and removeRoom drops
 * both, so the arrays stay in step. RoomSocketListener reads the callback array to fan socket
 * events out to every room. A current-room id selects one fragment for getCurrentRoom.
 */
package com.galmeto.bang.push.room;

import android.util.SparseArray;

import com.galmeto.bang.framework.room.base.RoomMessageCallback;

public class RoomManager {
    /**
     * Defaults to 0. getCurrentRoom returns null when no room holds that key.
     */
    private int currentRoomId;
    private SparseArray<BasePushRoomFragment> rooms = new SparseArray<>(4);
    private SparseArray<RoomMessageCallback> roomHandlers = new SparseArray<>(4);

    public void setCurrentRoomId(int currentRoomId) {
        this.currentRoomId = currentRoomId;
    }

    public BasePushRoomFragment getCurrentRoom() {
        return getRoom(currentRoomId);
    }

    private static RoomManager instance;

    public static RoomManager getInstance() {
        if (null == instance) {
            // Creation is guarded by the class lock, so concurrent first calls construct one
            // manager.
            synchronized (RoomManager.class) {
                if (null == instance) {
                    instance = new RoomManager();
                }
            }
        }
        return instance;
    }

    public boolean containsRoom(int id) {
        return null != rooms.get(id);
    }

    public RoomManager removeRoom(int id) {
        if (containsRoom(id)) {
            rooms.remove(id);
            roomHandlers.remove(id);
        }
        return this;
    }

    public RoomManager addRoom(BasePushRoomFragment room) {
        // The first fragment added under a key stays; a later one with the same key is ignored,
        // not swapped in.
        if (null != room && !containsRoom(room.getRoomKey())) {
            roomHandlers.put(room.getRoomKey(), room.getMessageCallback());
            this.rooms.put(room.getRoomKey(), room);
        }
        return this;
    }

    public BasePushRoomFragment getRoom(int id) {
        return rooms.get(id);
    }

    /**
     * Walks from the highest key down. An exception from one visitor call is printed and skipped,
     * so the remaining rooms are still visited. Walking backwards lets a visitor remove the room
     * it was given without skipping another.
     */
    public void visitRooms(RoomVisitor visitor) {
        if (null != rooms) {
            for (int i = rooms.size() - 1; i >= 0; i--) {
                try {
                    int id = rooms.keyAt(i);
                    BasePushRoomFragment room = rooms.get(id);
                    visitor.onRoom(id, room);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the live array rather than a copy, so later adds and removes show through at once.
     */
    public SparseArray<RoomMessageCallback> getRoomHandlers() {
        return this.roomHandlers;
    }

    public void clear() {
        if (null != rooms) rooms.clear();
        if (null != roomHandlers) roomHandlers.clear();
    }

    /**
     * Drops the singleton, so the next getInstance builds a new, empty manager. visitRooms and
     * clear tolerate the nulled arrays.
     */
    public void release() {
        rooms = null;
        roomHandlers = null;
        instance = null;
    }

    public interface RoomVisitor {
        void onRoom(int id, BasePushRoomFragment room);
    }
}
