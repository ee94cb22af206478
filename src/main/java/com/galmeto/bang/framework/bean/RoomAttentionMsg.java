/*
 * Holds an int MsgTag and a RoomUserInfoBean; the user is read through getUser but written through
 * setSUser.
 */
package com.galmeto.bang.framework.bean;

import com.galmeto.bang.framework.room.bean.RoomUserInfoBean;

public class RoomAttentionMsg extends BaseUserBean {
	private int MsgTag;
	private RoomUserInfoBean sUser;

	public int getMsgTag() {
		return MsgTag;
	}

	public void setMsgTag(int msgTag) {
		MsgTag = msgTag;
	}

	public RoomUserInfoBean getUser() {
		return sUser;
	}

	public void setSUser(RoomUserInfoBean sUser) {
		this.sUser = sUser;
	}
}
