/*
 * Abstract base for fragments shown in a push room. It inflates its layout once in onCreate and
 * hands that same view to every onCreateView. It tracks a pushing flag and a started flag, and
 * gives empty default handlers for room, socket and push events that subclasses override. Room
 * data comes through getRoom, which returns null here, so getRoomType, getRoomId, getActorInfo,
 * markStarted and the inflation in onCreate all depend on a subclass that overrides it.
 */
package com.galmeto.bang.push.room;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galmeto.bang.framework.bean.ActorInfoBean;
import com.galmeto.bang.framework.bean.RoomChatMessage;
import com.galmeto.bang.framework.bean.RoomStatisticInfoMsg;
import com.galmeto.bang.framework.room.bean.RoomUserInfoBean;
import com.galmeto.bang.framework.room.base.RoomMessageCallback;
import com.galmeto.bang.framework.ui.base.BaseFragment;
import com.galmeto.bang.framework.util.AppInfo;
import com.galmeto.bang.push.room.listener.PushRoomListener;

public abstract class BasePushRoomFragment extends BaseFragment implements PushRoomListener {
    private static final String TAG = BasePushRoomFragment.class.getSimpleName();
    protected View rootView;
    protected boolean isPushing;
    private boolean started = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared each time the host activity is created, so a recreated activity must reach
        // markStarted again before isStarted reports true.
        started = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getRoom serves as the Context. Inflating with a null parent drops the root's layout
        // params, and building the view here lets onCreateView return the same instance every
        // time.
        rootView = LayoutInflater.from(getRoom()).inflate(getLayoutId(), null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    protected abstract int getLayoutId();

    /**
     * The default is null. Every method here that reads room data dereferences the result.
     */
    public BasePushRoom getRoom() {
        return null;
    }

    public void setPushing(boolean pushing) {
        isPushing = pushing;
    }

    public int getRoomType() {
        return getRoom().getRoomSource();
    }


    public long getRoomId() {
        return getRoom().getRoomId();
    }

    public ActorInfoBean getActorInfo() {
        return getRoom().getActorInfo();
    }

    /**
     * RoomManager stores this object under getRoomKey when the fragment is added, and
     * RoomSocketListener then sends socket events to it.
     */
    public abstract RoomMessageCallback getMessageCallback();

    /**
     * Key under which RoomManager stores both the fragment and its callback. A key that changes
     * after adding makes removeRoom and getRoom miss the entry.
     */
    public abstract int getRoomKey();

    public String getResString(int resId) {
        return AppInfo.getString(resId);
    }

    public String getFormattedString(int resId, Object... args) {
        return AppInfo.getString(resId, args);
    }

    /**
     * started is set before the room's pending action runs, so code in that action already sees
     * isStarted as true.
     */
    public void markStarted() {
        started = true;
        getRoom().runPendingAction();
    }

    public boolean isStarted() {
        return this.started;
    }

    public void onSystemUiChanged(boolean normalScreen) {
    }

    @Override
    public void onTypeChanged(int type) {

    }

    @Override
    public void onRoomEntered() {

    }

    @Override
    public void onResumeUi() {

    }

    @Override
    public void onPauseUi() {

    }

    public void onLandscapeChanged(boolean landscape) {

    }

    @Override
    public boolean isUiFullScreen() {
        return false;
    }

    /**
     * Returns null rather than lp unless a subclass overrides it.
     */
    @Override
    public RelativeLayout.LayoutParams adjustLayout(RelativeLayout.LayoutParams lp) {
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onKeyboardChanged(int keyboardHeight, boolean visible) {

    }

    /**
     * RoomMessageHandler calls this, along with onUserShared, onChatMessage, onSystemMessage,
     * onStatisticInfo, onUserCountChanged and onSocketError, as messages arrive.
     */
    public void onUserEnter(RoomUserInfoBean userBean) {

    }

    public void onChatMessage(RoomChatMessage message) {

    }

    /**
     * Not called by RoomMessageHandler; user-count messages go to onUserCountChanged.
     */
    public void onUserCountChanged2(int userCount) {

    }

    public void onUserShared(RoomUserInfoBean userBean) {

    }

    @Override
    public void onPushFailed() {

    }

    @Override
    public void setRoomId(final long roomId) {

    }

    public void onSystemMessage(String content) {

    }

    @Override
    public void onPushSuccess() {

    }

    public void onStatisticInfo(RoomStatisticInfoMsg msg) {

    }

    @Override
    public void onRoomInfoUi() {

    }

    @Override
    public void onLiveStart() {

    }

    @Override
    public void setMicEnabled(boolean enabled) {

    }

    @Override
    public void onPushReconnected() {

    }

    @Override
    public void onPushReconnectFailed() {

    }

    @Override
    public void onLiveStop() {

    }

    @Override
    public void onPkStart() {

    }

    @Override
    public void onPkStop() {

    }

    @Override
    public void onFrontCameraSelected() {

    }

    @Override
    public void onBackCameraSelected() {

    }

    @Override
    public void onMicOn() {

    }

    @Override
    public void onMicOff() {

    }

    @Override
    public void onUserCountChanged(int userCount) {

    }

    @Override
    public void onErrorCode(int i) {

    }

    @Override
    public void onRoomPause() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onSocketReconnecting() {

    }

    public void onSocketError(int errCode) {

    }

    public void onMirrorOn() {

    }

    public void onMirrorOff() {

    }

    public void onSpeedChanged(long speed) {

    }

    public void onReconnect() {

    }

    public void startCountDown() {

    }
}
