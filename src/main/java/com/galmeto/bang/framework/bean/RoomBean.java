/*
 * A read-only entry of a room list. It has getters only and no setters, so its values are whatever
 * filled the object.
 */
package com.galmeto.bang.framework.bean;

/**
 * One room of a room list; roomId is the actor's user id. portrait and poster are appended to the
 * list's imagePrefix.
 */
public class RoomBean {
	/**
	 * A long here, while SearchBean.RoomListBean keeps its room id as an int, so converting from
	 * this one to that one narrows.
	 */
	private long roomId;
	private int screenType;
	private String nickname;
	private String portrait;
	private String poster;
	private String cityName;
	private String roomTheme;
	private int onlineCount;
	private int liveType;

	public long getRoomId() {
		return roomId;
	}

	public int getScreenType() {
		return screenType;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getPoster() {
		return poster;
	}

	public String getCityName() {
		return cityName;
	}

	public String getRoomTheme() {
		return roomTheme;
	}

	public int getOnlineCount() {
		return onlineCount;
	}

	public int getLiveType() {
		return liveType;
	}
}
