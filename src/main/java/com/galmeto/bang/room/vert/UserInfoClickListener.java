/*
 * ChatAdapter implements this to open the tapped user's info popup.
 */
package com.galmeto.bang.room.vert;

import com.galmeto.bang.framework.room.bean.RoomUserInfoBean;

/**
 * Called when a user's nickname in a chat or action line is tapped.
 */
public interface UserInfoClickListener {
    void onUserInfoClick(RoomUserInfoBean user);
}
