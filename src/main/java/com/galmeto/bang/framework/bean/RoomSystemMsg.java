/*
 * Carries only the text of one system line, on top of BaseBean.
 */
package com.galmeto.bang.framework.bean;

/**
 * Room socket message 10020301: a system line.
 */
public class RoomSystemMsg extends BaseBean {
	private String content;

	public String getContent() {
		return content;
	}
}
