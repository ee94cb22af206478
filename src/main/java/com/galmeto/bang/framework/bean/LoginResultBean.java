/*
 * Extends the user profile with a session token and an actor tag. It also exposes the portrait and
 * poster under thumbnail names that return the stored URLs unchanged, whatever size is asked for.
 */
package com.galmeto.bang.framework.bean;

/**
 * Reply of the login (80040003) and the session kept by SettingManager: the user's profile plus
 * the token.
 */
public class LoginResultBean extends UserInfoBean {
	private String token;
	private int actorTag;

	public String getToken() {
		return token;
	}

	public int getActorTag() {
		return actorTag;
	}

	/**
	 * The portrait URL as sent by the server; it is used for every size.
	 */
	public String getPortraitThumbnail(int size) {
		return getPortrait();
	}

	/**
	 * The poster URL as sent by the server; it is used for every size.
	 */
	public String getPosterThumbnail() {
		return getPoster();
	}
}
