/*
 * Data holder for two int follow counts plus the TagCode inherited from BaseBean, with plain
 * getters and setters and no logic.
 */
package com.galmeto.bang.framework.bean;

public class AddFollowBean extends BaseBean {

	private int targetFollowCount;
	private int followCount;

	public int getTargetFollowCount() {
		return targetFollowCount;
	}

	public void setTargetFollowCount(int targetFollowCount) {
		this.targetFollowCount = targetFollowCount;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}
}
