/*
 * Holds an int MsgTag and a RoomUserInfoBean kept in the field sUser and exposed as getUser and
 * setUser; it extends BaseBean directly.
 */
package com.galmeto.bang.framework.bean;

import com.galmeto.bang.framework.room.bean.RoomUserInfoBean;

public class RoomUserShareMsg extends BaseBean {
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

	public void setUser(RoomUserInfoBean sUser) {
		this.sUser = sUser;
	}
}
