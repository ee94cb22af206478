/*
 * Reuses FansBean's list and merge, with an append that keeps the FollowBean type for chained
 * calls.
 */
package com.galmeto.bang.framework.bean;

/**
 * The same user list shape as FansBean.
 */
public class FollowBean extends FansBean {

	public FollowBean append(FollowBean res) {
		super.append(res);
		return this;
	}
}
