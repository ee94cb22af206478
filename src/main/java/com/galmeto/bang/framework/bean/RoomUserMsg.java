/*
 * Holds an int MsgTag and one RoomUserInfoBean; unlike the attention and share messages, its user
 * field is named user, not sUser.
 */
package com.galmeto.bang.framework.bean;

import com.galmeto.bang.framework.room.bean.RoomUserInfoBean;

public class RoomUserMsg extends BaseUserBean {
	private int MsgTag;
	private RoomUserInfoBean user;

	public int getMsgTag() {
		return MsgTag;
	}

	public void setMsgTag(int msgTag) {
		MsgTag = msgTag;
	}

	public RoomUserInfoBean getUser() {
		return user;
	}

	public void setUser(RoomUserInfoBean user) {
		this.user = user;
	}
}
