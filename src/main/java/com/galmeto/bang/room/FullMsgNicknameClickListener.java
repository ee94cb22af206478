/*
 * Clickable nickname span for chat text. Its color is fixed when it is built: the own-nickname
 * color when the user id equals the signed-in user's id, and the other color when it does not. A
 * click hands the user info to the callback.
 */
package com.galmeto.bang.room;

import android.content.Context;
import android.view.View;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.room.bean.RoomUserInfoBean;
import com.galmeto.bang.framework.widget.ColorClickableSpan;
import com.galmeto.bang.room.vert.UserInfoClickListener;

public class FullMsgNicknameClickListener extends ColorClickableSpan {

    private RoomUserInfoBean userInfo;
    private UserInfoClickListener callback;
    private Context context;
    private int otherNicknameColor;
    private int ownNicknameColor;

    public FullMsgNicknameClickListener(Context context, RoomUserInfoBean userInfo, UserInfoClickListener callback) {
        otherNicknameColor = context.getResources().getColor(R.color.bang_vert_full_msg_color_nickname_other);
        ownNicknameColor = context.getResources().getColor(R.color.bang_vert_full_msg_color_nickname_own);
        // The signed-in id is read once, at construction, so a later change of login does not
        // recolor spans that already exist.
        if (userInfo.getUserId() == SettingManager.getInstance().getLoginResult().getUserId()) { // 自己
            setColor(ownNicknameColor);
        } else {
            setColor(otherNicknameColor);
        }
        this.context = context;
        this.userInfo = userInfo;
        this.callback = callback;
    }

    @Override
    public void onClick(View widget) {
        // With a null callback the click does nothing.
        if (callback != null) {
            callback.onUserInfoClick(userInfo);
        }
    }
}
