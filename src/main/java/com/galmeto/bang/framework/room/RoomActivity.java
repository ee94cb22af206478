/*
 * The concrete room page. It makes the window title-less and keeps the screen awake, then BaseRoom
 * does the rest, with the app's factory supplying the fragments.
 */
package com.galmeto.bang.framework.room;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * 观看直播的房间页面. Started by name from links and notifications, and by RoomNavigator.
 */
public class RoomActivity extends BaseRoom {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before BaseRoom sets its content. The keep-screen-on
        // flag stops the display sleeping while a stream plays.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected RoomFragmentFactory createFragmentFactory() {
        // Fully qualified because this package has its own RoomFragmentFactory type, which the app
        // class is returned as.
        return new com.galmeto.bang.app.RoomFragmentFactory(this);
    }
}
