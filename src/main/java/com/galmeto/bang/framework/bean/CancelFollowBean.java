/*
 * Data holder for two int counts, userFollowCount and targetFansCount, plus the inherited TagCode;
 * it has getters and setters only.
 */
package com.galmeto.bang.framework.bean;

public class CancelFollowBean extends BaseBean {

	private int userFollowCount;
	private int targetFansCount;

	public int getUserFollowCount() {
		return userFollowCount;
	}

	public void setUserFollowCount(int userFollowCount) {
		this.userFollowCount = userFollowCount;
	}

	public int getTargetFansCount() {
		return targetFansCount;
	}

	public void setTargetFansCount(int targetFansCount) {
		this.targetFansCount = targetFansCount;
	}
}
