/*
 * Holds the followed ids as one comma-joined string, left unsplit here.
 */
package com.galmeto.bang.framework.bean;

/**
 * Reply of getUserStats (80020008): list holds the followed user ids as "12,34".
 */
public class FollowIdsBean extends BaseBean {
	private String list;

	public String getList() {
		return list;
	}
}
