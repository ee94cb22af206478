/*
 * Sends follow and unfollow requests through ApiClient and turns each reply into one
 * FollowCallback call. A reply counts as success only when its tag code parses to 0. On success
 * the callback runs first and the bus message follows, so receivers of the message see what the
 * callback changed. Any other code, and any transport error, ends in the failed callback.
 */
package com.galmeto.bang.framework.ui.follow;

import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.bean.AddFollowBean;
import com.galmeto.bang.framework.bean.CancelFollowBean;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.util.CommonUtil;

import retrofit2.Response;

/**
 * Follows or unfollows a user (80020002 / 80020003). On success the callback runs (it keeps
 * SettingManager's follow ids), then the follow event 80020002 / 80020003 is posted.
 */
public class FollowHelper {
    private FollowCallback callback;

    public FollowHelper(FollowCallback callback) {
        this.callback = callback;
    }

    /**
     * userId and tag are handed back unchanged to onFollowSuccess, so the caller can match the
     * reply to the item it came from.
     */
    public void follow(final long userId, final Object tag) {
        ApiClient.enqueue(RequestBuilder.followUser(userId), new ResultCallback<AddFollowBean>(AddFollowBean.class) {
            @Override
            protected void onSuccessData(Response<RawResponse> response, AddFollowBean bean) {
                // The tag code is a numeric string; 0 means success.
                if (Integer.parseInt(bean.getTagCode()) == 0) {
                    callback.onFollowSuccess(userId, bean, tag);
                    CommonUtil.postMessageEvent(80020002);
                } else {
                    callback.onFollowFailed();
                }
            }

            @Override
            protected void handleError(Throwable t, int code) {
                // The throwable and code are dropped; the caller only learns that the follow
                // failed.
                callback.onFollowFailed();
            }
        });
    }

    public void unfollow(final long userId, final Object tag) {
        ApiClient.enqueue(RequestBuilder.unfollowUser(userId), new ResultCallback<CancelFollowBean>(CancelFollowBean.class) {
            @Override
            protected void onSuccessData(Response<RawResponse> response, CancelFollowBean bean) {
                if (Integer.parseInt(bean.getTagCode()) == 0) {
                    callback.onUnfollowSuccess(userId, bean, tag);
                    CommonUtil.postMessageEvent(80020003);
                } else {
                    callback.onUnfollowFailed();
                }
            }

            @Override
            protected void handleError(Throwable t, int code) {
                // As with follow, the error detail is not passed on.
                callback.onUnfollowFailed();
            }
        });
    }
}
