/*
 * Makes the fragments for each push room page. The portrait page is a PushVerticalFragment and the
 * preview page a PushPreviewFragment2; the landscape page is a PushPreviewFragment, and the
 * finished page is a PushFinishedFragment. Each subclass answers getRoom() from one static field.
 * Each new factory overwrites that field with its activity, so the most recently constructed
 * activity is the one every fragment sees. refreshPages sets it to null.
 */
package com.galmeto.bang.push;

import com.galmeto.bang.push.room.BasePushRoom;
import com.galmeto.bang.push.room.BasePushRoomFragment;
import com.galmeto.bang.push.room.PushRoomProvider;

public class PushRoomFactory implements PushRoomProvider {
    /**
     * Static so the nested fragment classes, which Android may recreate without arguments, can
     * still reach the activity.
     */
    protected static BasePushRoom room;

    public PushRoomFactory(BasePushRoom activity) {
        room = activity;
    }

    @Override
    public BasePushRoomFragment getLandscapeFragment() {
        return new LandscapeRoom();
    }

    @Override
    public BasePushRoomFragment getPortraitFragment() {
        return new LiveRoom();
    }

    @Override
    public BasePushRoomFragment getPreviewFragment() {
        return new PreviewRoom();
    }

    @Override
    public BasePushRoomFragment getFinishedFragment() {
        return new FinishedRoom();
    }

    @Override
    public void refreshPages() {
        if (room != null) {
            room = null;
        }
    }

    public static class LandscapeRoom extends PushPreviewFragment {
        @Override
        public BasePushRoom getRoom() {
            return room;
        }
    }

    public static class LiveRoom extends PushVerticalFragment {
        @Override
        public BasePushRoom getRoom() {
            return room;
        }
    }

    public static class PreviewRoom extends PushPreviewFragment2 {
        @Override
        public BasePushRoom getRoom() {
            return room;
        }
    }

    public static class FinishedRoom extends PushFinishedFragment {
        @Override
        public BasePushRoom getRoom() {
            return room;
        }
    }
}
