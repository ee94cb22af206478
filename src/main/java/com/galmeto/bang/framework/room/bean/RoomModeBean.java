/*
 * Carries a message tag, a screen type and a room live mode as plain ints, with accessors and a
 * toString that prints all three.
 */
package com.galmeto.bang.framework.room.bean;

import com.galmeto.bang.framework.bean.BaseBean;

public class RoomModeBean extends BaseBean{


	private int MsgTag;

	/**
	 * 屏幕类型
	 */
	private int screenType;


	/**
	 * 房间模式
	 */


	private int liveType;

	public int getMsgTag() {
		return MsgTag;
	}

	public void setMsgTag(int msgTag) {
		MsgTag = msgTag;
	}

	public int getScreenType() {
		return screenType;
	}

	public void setScreenType(int screenType) {
		this.screenType = screenType;
	}

	public int getLiveType() {
		return liveType;
	}

	public void setLiveType(int liveType) {
		this.liveType = liveType;
	}

	@Override
	public String toString() {
		// With MsgTag 1, screenType 0 and liveType 2 this gives RoomModeBean{MsgTag=1,
		// screenType=0, liveType=2}.
		return "RoomModeBean{" +
				"MsgTag=" + MsgTag +
				", screenType=" + screenType +
				", liveType=" + liveType +
				'}';
	}
}
