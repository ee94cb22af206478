package com.galmeto.bang.push.room.listener;

import android.content.Intent;

import com.galmeto.bang.framework.room.base.RoomUiCallback;

public interface PushRoomListener extends RoomUiCallback {
    void setRoomId(long roomId);
    void onLiveStart();
    void onLiveStop();
    void onPkStart();
    void onPkStop();
    @Override
    void onNewIntent(Intent intent);
    void setMicEnabled(boolean enabled);
    void onUserCountChanged(int userCount);
    void onErrorCode(int errCode);
    void onClose();
    void onRoomEntered();
    void startCountDown();
    void onEnterRoom();
    void onLeaveRoom();
    void onMicOn();
    void onMicOff();
    void onSwitchCamera();
    void onFlashToggle();
    void onBeautyToggle();
    void onMute();
    void onUnmute();
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
