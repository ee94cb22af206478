/*
 * Declares the callbacks a push-room host receives on top of RoomUiCallback: live and PK start and
 * stop, microphone and camera switches, push and socket reconnect results, user counts, error
 * codes, close and activity results.
 */
package com.galmeto.bang.push.room.listener;

import android.content.Intent;

import com.galmeto.bang.framework.room.base.RoomUiCallback;

public interface PushRoomListener extends RoomUiCallback {
    void setRoomId(long roomId);
    void onLiveStart();
    void onLiveStop();
    void onPkStart();
    void onPkStop();
    /**
     * Redeclared from RoomUiCallback. BasePushRoomListener forwards it to each started room.
     */
    @Override
    void onNewIntent(Intent intent);
    void setMicEnabled(boolean enabled);
    void onUserCountChanged(int userCount);
    void onErrorCode(int errCode);
    void onClose();
    void onRoomEntered();
    void startCountDown();
    void onPushReconnected();
    void onPushReconnectFailed();
    void onMicOn();
    void onMicOff();
    void onFrontCameraSelected();
    void onBackCameraSelected();
    void onPushSuccess();
    void onPushFailed();
    void onSocketReconnecting();
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
