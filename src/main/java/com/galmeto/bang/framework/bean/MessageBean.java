/*
 * Wraps one int event code, set once in the constructor and read-only afterwards.
 */
package com.galmeto.bang.framework.bean;

/**
 * The event code carried by EventWrapper.MessageEvent (e.g. -65496 token expired, 80020002 follow).
 */
public class MessageBean {
	private int msgType;

	public MessageBean(int msgType) {
		this.msgType = msgType;
	}

	public int getMsgType() {
		return msgType;
	}
}
