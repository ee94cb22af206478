/*
 * Reuses the hot room list's fields and merge; produce is overridden only to return the
 * FollowedRoomListBean type.
 */
package com.galmeto.bang.framework.bean;

/**
 * Reply of getUserBangPage (80010003): the same shape as the hot room list.
 */
public class FollowedRoomListBean extends HotRoomListBean {

	public FollowedRoomListBean produce(FollowedRoomListBean res) {
		super.produce(res);
		return this;
	}
}
