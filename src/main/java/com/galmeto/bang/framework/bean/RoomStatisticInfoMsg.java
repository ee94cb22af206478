/*
 * Holds two long durations, a long userCount and a long shareCount beside an int MsgTag, with
 * getters and setters only. Nothing here fixes a unit for the durations, so the code that fills
 * them and the code that reads them must agree on one.
 */
package com.galmeto.bang.framework.bean;

public class RoomStatisticInfoMsg extends BaseBean {
	private int MsgTag;
	private long todayLiveDuration;
	private long thisLiveDuration;
	private long userCount;
	private long shareCount;

	public int getMsgTag() {
		return MsgTag;
	}

	public void setMsgTag(int msgTag) {
		MsgTag = msgTag;
	}

	public long getTodayLiveDuration() {
		return todayLiveDuration;
	}

	public void setTodayLiveDuration(long todayLiveDuration) {
		this.todayLiveDuration = todayLiveDuration;
	}

	public long getThisLiveDuration() {
		return thisLiveDuration;
	}

	public void setThisLiveDuration(long thisLiveDuration) {
		this.thisLiveDuration = thisLiveDuration;
	}

	public long getUserCount() {
		return userCount;
	}

	public void setUserCount(long userCount) {
		this.userCount = userCount;
	}

	public long getShareCount() {
		return shareCount;
	}

	public void setShareCount(long shareCount) {
		this.shareCount = shareCount;
	}
}
