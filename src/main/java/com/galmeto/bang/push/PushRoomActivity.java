/*
 * Hosts the streamer's live room. It sets up a title-less, keep-screen-on window and hands
 * fragment creation to a PushRoomFactory. The base room asks this activity for four pages
 * (initial, portrait, landscape, finished) and for the container, surface and content view ids. On
 * destroy the factory drops its static room reference, so any fragment still alive then sees
 * getRoom() return null. Pushing is allowed only after authentication passes and the user has a
 * poster.
 */
package com.galmeto.bang.push;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.push.authentication.AuthStateManager;
import com.galmeto.bang.push.room.BasePushRoom;
import com.galmeto.bang.push.room.BasePushRoomFragment;
import com.galmeto.bang.push.room.PushRoomProvider;

/**
 * 主播直播页面Activity
 */
public class PushRoomActivity extends BasePushRoom {
    PushRoomProvider roomFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.kk_push_room_activity);
        // The factory is created before super.onCreate so it already exists if the base class asks
        // for a fragment during its own setup. The getters below do not check it for null.
        roomFactory = new PushRoomFactory(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (roomFactory != null) {
            // Clears the static room reference shared by the factory's fragment classes.
            roomFactory.refreshPages();
        }
    }

    /**
     * Each getter builds a new fragment instance on every call.
     */
    @Override
    public BasePushRoomFragment getLandscapeRoom() {
        return roomFactory.getLandscapeFragment();
    }

    @Override
    public BasePushRoomFragment getPortraitRoom() {
        return roomFactory.getPortraitFragment();
    }

    @Override
    public BasePushRoomFragment getInitialRoom() {
        return roomFactory.getPreviewFragment();
    }

    @Override
    public BasePushRoomFragment getFinishedRoom() {
        return roomFactory.getFinishedFragment();
    }

    @Override
    public int getSurfaceViewId() {
        return R.id.push_surface_layout;
    }

    @Override
    protected int getContentViewId() {
        return R.id.push_main_view;
    }

    @Override
    public int getContainerId() {
        return R.id.push_frag_layout;
    }

    @Override
    public boolean isPushEnabled() {
        // A missing login result, a null poster or an empty poster string each make hasPoster
        // false.
        boolean hasPoster = (SettingManager.getInstance().getLoginResult() != null
                && SettingManager.getInstance().getLoginResult().getPoster() != null
                && !SettingManager.getInstance().getLoginResult().getPoster().isEmpty());
        return AuthStateManager.getInstance().getState() == AuthStateManager.AUTHENTICATE_PASS && hasPoster;
    }
}
