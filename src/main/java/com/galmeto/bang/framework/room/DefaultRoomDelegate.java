/*
 * Default RoomDelegate that turns room lifecycle and socket events for one RoomFragment into calls
 * on that fragment's BaseRoom. Entering a room flips orientation and room mode according to the
 * fragment type, while socket release, stop and refresh reconnect or retry the socket.
 */
package com.galmeto.bang.framework.room;

public class DefaultRoomDelegate implements RoomDelegate {


    /**
     * Fragment whose getRoom() every callback goes through; only onChatSent checks it and the room
     * for null.
     */
    RoomFragment fragment;
    public DefaultRoomDelegate(RoomFragment roomFragment) {
        this.fragment = roomFragment;
    }

    @Override
    public void onRoomEnter() {
        // Types pair up: 10 sets portrait and mode 5, 5 sets landscape and mode 10; 34/17 and
        // 130/65 follow the same pattern, and any other type changes nothing.
        if(fragment.getFragmentType() == 10){
            fragment.getRoom().setPortrait();
            fragment.getRoom().switchRoomMode(5);
        }else if(fragment.getFragmentType() == 5){
            fragment.getRoom().setLandscape();
            fragment.getRoom().switchRoomMode(10);
        }
        if(fragment.getFragmentType() == 34){
            fragment.getRoom().setPortrait();
            fragment.getRoom().switchRoomMode(17);
        }else if(fragment.getFragmentType() == 17){
            fragment.getRoom().setLandscape();
            fragment.getRoom().switchRoomMode(34);
        }
        if(fragment.getFragmentType() == 130){
            fragment.getRoom().setPortrait();
            fragment.getRoom().switchRoomMode(65);
        }else if(fragment.getFragmentType() == 65){
            fragment.getRoom().setLandscape();
            fragment.getRoom().switchRoomMode(130);
        }
    }

    @Override
    public void onConnectStart() {
        fragment.getRoom().goFinish();
    }

    @Override
    public void onSocketRelease() {
        // Reconnects only after the fragment reports room info as initialised, so a release before
        // that does nothing.
        if (fragment.isRoomInfoInited()) {
            fragment.getRoom().reconnectSocket();
        }
    }

    @Override
    public void onStopped() {
        if (fragment.isRoomInfoInited()) {
            fragment.getRoom().reconnectSocket();
        }
    }

    @Override
    public void onChatSent(String content) {
        if (content != null && fragment != null && fragment.getRoom() != null) {
            fragment.getRoom().sendMessage(content);
        }
    }

    @Override
    public boolean isActive() {
        return fragment.getRoom().isVideoPlaying();
    }

    @Override
    public void onRoomRefresh() {
        fragment.getRoom().retryPendingSocket();
    }
}
