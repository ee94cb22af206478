/*
 * Holds an int MsgTag and an int errCode, both 0 until set, and toString prints both.
 */
package com.galmeto.bang.framework.bean;

public class RoomSocketErrorMsg extends BaseBean {
	private int MsgTag;
	private int errCode;

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public int getMsgTag() {
		return MsgTag;
	}

	public void setMsgTag(int msgTag) {
		MsgTag = msgTag;
	}

	@Override
	public String toString() {
		return "RoomSocketErrorMsg{" +
				"MsgTag=" + MsgTag +
				", errCode=" + errCode +
				'}';
	}
}
