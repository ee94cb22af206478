/*
 * Declares every event the push room can hear from the stream manager and the capture engine, each
 * with an empty default, so an implementer overrides only the events it needs. PushStreamManager
 * reports the push URL request cycle itself and passes the same callback to the engine it builds
 * in setup.
 */
package com.galmeto.bang.push.capture;

import com.galmeto.bang.framework.bean.ActorInfoBean;

/**
 * Events of the push client (PushStreamManager) and the capture engine (PushVideoLive) for the push
 * room. Every method does nothing unless the room overrides it.
 */
public interface PushCallback {

    /**
     * PushStreamManager calls this before queuing each push URL request, so it comes before
     * onPushUrlReady or onPushError for that request.
     */
    default void onRequestPushUrl() {
    }

    /** The push URL is stored; wsAddress is the room socket address. */
    default void onPushUrlReady(String wsAddress, ActorInfoBean info) {
    }

    /** The push URL request failed with a tag code or a network error code. */
    default void onPushError(int errorCode) {
    }

    /**
     * PushStreamManager.startPush calls this just before the engine starts, and only when a URL is
     * stored and no push is running.
     */
    default void onStartPush() {
    }

    /**
     * PushStreamManager.stopPush calls this only when isFinish is true and a push is running; a
     * stop with isFinish false is not reported.
     */
    default void onStopPush() {
    }

    default void onPreviewStarted() {
    }

    default void onCameraError(int cameraId) {
    }

    default void onBackgroundStateChanged(boolean inBackground) {
    }

    default void onPushTimeOut() {
    }

    default void onPushConnectFailed() {
    }

    default void onPushFailed() {
    }

    default void onPushSuccess() {
    }

    default void onAudioPushed(int size) {
    }

    default void onMicStateChanged(boolean isOn) {
    }

    /** The engine reconnected to the stream server. */
    default void onPushReconnected() {
    }

    /** The engine failed to reconnect to the stream server. */
    default void onPushReconnectFailed() {
    }

    default void onLiveStop() {
    }

    default void onPkStart() {
    }

    default void onPkStop() {
    }

    default void onFrontCameraSelected() {
    }

    default void onBackCameraSelected() {
    }

    default void onFlashOn() {
    }

    default void onFlashOff() {
    }

    default void onFlashUnsupported() {
    }

    /** The push is unmuted. */
    default void onMicOn() {
    }

    /** The push is muted. */
    default void onMicOff() {
    }

    default void onMirrorOn() {
    }

    default void onMirrorOff() {
    }

    default void onWhiteLevelChanged(int level) {
    }

    default void onSoftenLevelChanged(int level) {
    }

    default void onUserCountChanged(int count) {
    }

    default void onErrorCode(int errorCode) {
    }

    default void setRoomId(long roomId) {
    }
}
