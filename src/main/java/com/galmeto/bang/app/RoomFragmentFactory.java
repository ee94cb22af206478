/*
 * Builds room fragments for the room framework from a room type and mode, and lets those fragments
 * find their room through a static parent shared by all instances. The constructor stores the
 * parent both in this factory and statically. Each nested fragment's getRoom reads the static
 * copy, and release clears it only while it still belongs to this factory. Only room type 10
 * yields fragments; every other type gives null.
 */
package com.galmeto.bang.app;

import com.galmeto.bang.framework.room.BaseRoom;
import com.galmeto.bang.framework.room.RoomFragment;
import com.galmeto.bang.room.landscape.LandscapeRoomFragment;
import com.galmeto.bang.room.landscape.LandscapeRoomPoster;
import com.galmeto.bang.room.vert.VertFullRoomFragment;

/**
 * 自定义各种房间fragment的类.
 */
public class RoomFragmentFactory implements com.galmeto.bang.framework.room.RoomFragmentFactory {

    private static final String TAG = "RoomFragmentFactory";

    /**
     * Shared by every fragment built here. A new factory overwrites it, so fragments see the
     * latest room's parent, or null after release.
     */
    private static BaseRoom mParent;

    private final BaseRoom parent;

    public RoomFragmentFactory(BaseRoom parent) {
        mParent = this.parent = parent;
    }


    org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(getClass().getSimpleName());

    @Override
    public RoomFragment newHoriFragment(final int roomType, final int roomMode) {
        log.debug("newHoriFragment  , " + roomType + " , " + roomMode);
        RoomFragment frag = null;
        // There is no break, but case 10 is the only label. Type 10 with mode 1 gives a
        // HoriRoomFragment, and every other pair gives null.
        switch (roomType) {
            case 10:
                if (roomMode == 1) {
                    frag = new HoriRoomFragment();
                }
        }
        return frag;
    }

    @Override
    public RoomFragment newVertFragment(final int roomType, final int roomMode) {
        log.debug("newVertFragment  , " + roomType + " , " + roomMode);
        RoomFragment frag;
        // Type 10 with mode 2 gives a full vertical room, and type 10 with any other mode gives a
        // landscape poster.
        switch (roomType) {
            case 10:
                if (roomMode == 2) {
                    frag = new VertRoomFragment();
                } else {
                    frag = new DefaultRoomFragment();
                }
                break;
            default:
                frag = null;
                break;
        }
        return frag;
    }

    @Override
    public void release() {
        // A newer room's factory may hold the shared parent by now; only this room is let go.
        if (mParent == parent) {
            mParent = null;
        }
    }

    public static class DefaultRoomFragment extends LandscapeRoomPoster {

        @Override
        public BaseRoom getRoom() {
            return mParent;
        }

        @Override
        public int getRoomMode(int rmType) {
            return 1;
        }

        @Override
        public int getFragmentType() {
            return 17;
        }
    }

    public static class HoriRoomFragment extends LandscapeRoomFragment {

        @Override
        public BaseRoom getRoom() {
            return mParent;
        }

        @Override
        public int getRoomMode(int rmType) {
            return 2;
        }

        @Override
        public int getFragmentType() {
            return 34;
        }
    }

    public static class VertRoomFragment extends VertFullRoomFragment {

        @Override
        public BaseRoom getRoom() {
            return mParent;
        }

        @Override
        public int getRoomMode(int rmType) {
            return 1;
        }

        @Override
        public int getFragmentType() {
            return 17;
        }
    }

    /**
     * 返回要求的方向, 与上次的方向相同时最低位置1.
     */
    public static int getLastOrientationType(int requestOri, int orientation) {
        // Example: requestOri 2 with orientation 2 gives 2 | 1 = 3, while orientation 4 gives 2
        // unchanged.
        int flag = 0;
        if (orientation == requestOri) {
            flag = 1;
        }
        return requestOri | flag;
    }


}
