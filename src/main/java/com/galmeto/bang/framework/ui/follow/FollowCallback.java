/*
 * Receives the outcome of FollowHelper's requests; the failed callbacks carry no detail and cover
 * both transport errors and a non-zero tag code.
 */
package com.galmeto.bang.framework.ui.follow;

import com.galmeto.bang.framework.bean.AddFollowBean;
import com.galmeto.bang.framework.bean.CancelFollowBean;

/**
 * Results of FollowHelper; tag is the object given to follow or unfollow.
 */
public interface FollowCallback {
    void onFollowSuccess(long userId, AddFollowBean addFollow, Object tag);

    void onFollowFailed();

    void onUnfollowSuccess(long userId, CancelFollowBean cancelFollow, Object tag);

    void onUnfollowFailed();
}
