/*
 * Holds a read-only id and nickname, with the id kept as a long like the other user ids in these
 * beans.
 */
package com.galmeto.bang.framework.room.bean;

/**
 * A user named in a room socket message (sUser / user): id and nickname.
 */
public class RoomUserInfoBean {

	private long userId;
	private String nickname;

	public long getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}
}
