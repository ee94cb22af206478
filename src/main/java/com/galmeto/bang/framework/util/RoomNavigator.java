/*
 * Builds the room intent from SchemeManager with no scheme data, adds the roomId and screenType
 * extras, and starts it from the given context.
 */
package com.galmeto.bang.framework.util;

import android.content.Context;
import android.content.Intent;

import com.galmeto.bang.framework.getui.SchemeManager;

public class RoomNavigator {

    /**
     * Opens the room of the actor roomId; screenType 1 is a landscape stream.
     */
    public static void enterRoom(Context context, long roomId, int screenType) {
        Intent intent = SchemeManager.createRoomIntent(context, null);
        intent.putExtra("roomId", roomId);
        intent.putExtra("screenType", screenType);
        context.startActivity(intent);
    }
}
