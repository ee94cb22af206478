/*
 * Profile of one user. Most fields have setters, while the follow and fan counts, live type, room
 * theme and online count have getters only, so code can change the first group but only read the
 * second. LoginResultBean extends this class, so the logged-in user's session carries the same
 * fields.
 */
package com.galmeto.bang.framework.bean;

/**
 * Reply of getUserInfo (80020001): a user's profile.
 */
public class UserInfoBean extends BaseBean {
	private long userId;
	private String nickname;
	private String portrait;
	private int gender;
	/**
	 * cityId and cityName are set separately, and nothing here keeps the two in step; a caller
	 * changing the city should set both.
	 */
	private int cityId;
	private String cityName;
	private String introduce;
	/**
	 * followCount and fansCount have no setters, so a local follow or unfollow does not change
	 * them here.
	 */
	private int followCount;
	private int fansCount;
	private String poster;
	private int liveType;
	private String roomTheme;
	private int onlineCount;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	/**
	 * 1 is male.
	 */
	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public int getFollowCount() {
		return followCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public int getLiveType() {
		return liveType;
	}

	public String getRoomTheme() {
		return roomTheme;
	}

	public int getOnlineCount() {
		return onlineCount;
	}
}
