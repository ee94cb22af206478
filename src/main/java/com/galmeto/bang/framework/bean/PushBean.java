/*
 * Payload of a push message: four read-only fields, and a toString that prints them all on one
 * line.
 */
package com.galmeto.bang.framework.bean;

/**
 * Getui payload: type "playing" (id = room id) or "launch".
 */
public class PushBean {
	private String type;
	private long id;
	private String title;
	private String msg;

	public String getType() {
		return type;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return "PushBean{type='" + type + "', id=" + id + ", title='" + title + "', msg='" + msg + "'}";
	}
}
