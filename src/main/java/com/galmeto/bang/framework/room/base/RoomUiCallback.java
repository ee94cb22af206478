/*
 * UI callbacks a room screen handles: layout adjustment, keyboard and intent changes, type
 * changes, UI pause and resume, a full-screen query and room info.
 */
package com.galmeto.bang.framework.room.base;

import android.content.Intent;
import android.widget.RelativeLayout;

public interface RoomUiCallback {
    RelativeLayout.LayoutParams adjustLayout(RelativeLayout.LayoutParams params);

    void onKeyboardChanged(int keyboardHeight, boolean visible);

    void onNewIntent(Intent data);

    void onTypeChanged(int livingType);

    void onResumeUi();

    void onPauseUi();

    boolean isUiFullScreen();

    void onRoomInfoUi();
}
