/*
 * Holds the actor fields of a room reply. The id, nickname and portrait have setters, while poster
 * and room theme have getters only, so code outside can read those two but not change them.
 */
package com.galmeto.bang.framework.bean;

/**
 * The actor of a room (actorInfo in the room detail and push address replies).
 */
public class ActorInfoBean {
	private long actorId;
	private String nickname;
	private String portrait;
	private String poster;
	private String roomTheme;

	public long getActorId() {
		return actorId;
	}

	public void setActorId(long actorId) {
		this.actorId = actorId;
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

	public String getPoster() {
		return poster;
	}

	public String getRoomTheme() {
		return roomTheme;
	}
}
