/*
 * Receives the two outcomes of FollowedRoomPresenter.loadFollowedRooms.
 */
package com.galmeto.bang.main.home;

import com.galmeto.bang.framework.bean.FollowedRoomListBean;

public interface FollowedRoomView {
    void onFollowedLoaded(FollowedRoomListBean result);
    void onFollowedEmpty();
}
