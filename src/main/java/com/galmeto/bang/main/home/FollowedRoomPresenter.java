/*
 * Requests one page of followed rooms and reports back through FollowedRoomView. A non-null result
 * with tag code "00000000" goes to onFollowedLoaded. A null result, any other tag code or a
 * request error goes to onFollowedEmpty, so the view sees failure and no data in the same way.
 */
package com.galmeto.bang.main.home;

import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.bean.FollowedRoomListBean;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;

import retrofit2.Response;

public class FollowedRoomPresenter {

    private FollowedRoomView view;

    public FollowedRoomPresenter(FollowedRoomView view) {
        this.view = view;
    }

    public void loadFollowedRooms(int page, int num) {
        // page and num are passed unchanged to the request builder. Only the parsed result is
        // checked, never the HTTP status.
        ApiClient.enqueue(RequestBuilder.getUserBangPage(page, num), new ResultCallback<FollowedRoomListBean>(FollowedRoomListBean.class) {
            @Override
            protected void onSuccessData(Response<RawResponse> response, FollowedRoomListBean result) {
                if (result != null && "00000000".equals(result.getTagCode())) {
                    view.onFollowedLoaded(result);
                } else {
                    view.onFollowedEmpty();
                }
            }

            @Override
            protected void handleError(Throwable t, int code) {
                view.onFollowedEmpty();
            }
        });
    }
}
