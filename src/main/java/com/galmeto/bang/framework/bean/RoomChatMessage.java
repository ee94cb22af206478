/*
 * Holds an int MsgTag, a RoomUserInfoBean in sUser and a content string, and toString prints all
 * three for logs. It extends BaseBean directly rather than BaseUserBean.
 */
package com.galmeto.bang.framework.bean;

import com.galmeto.bang.framework.room.bean.RoomUserInfoBean;

public class RoomChatMessage extends BaseBean {
	private int MsgTag;
	private RoomUserInfoBean sUser;
	private String content;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "RoomChatMessage{" +
				"MsgTag=" + MsgTag +
				", sUser=" + sUser +
				", content='" + content + '\'' +
				'}';
	}
}
