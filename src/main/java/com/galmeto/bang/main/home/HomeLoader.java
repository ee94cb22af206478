/*
 * Runs two independent home-screen requests, one for banners and one for a page of hot rooms, and
 * sends each result to HomeView through its own pair of callbacks. Neither call waits for the
 * other, so the view may receive them in either order.
 */
package com.galmeto.bang.main.home;

import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.bean.BannerBean;
import com.galmeto.bang.framework.bean.HotRoomListBean;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;

import retrofit2.Response;

public class HomeLoader {

    private HomeView view;

    public HomeLoader(HomeView view) {
        this.view = view;
    }

    public void loadBanners() {
        // Banners are built from RequestBuilder.getBangTypes. Any successful callback hands the
        // result over unchecked, even if it is null or carries a non-success tag, and only a
        // request error reaches onBannersFailed.
        ApiClient.enqueue(RequestBuilder.getBangTypes(), new ResultCallback<BannerBean>(BannerBean.class) {
            @Override
            protected void onSuccessData(Response<RawResponse> response, BannerBean result) {
                view.onBannersLoaded(result);
            }

            @Override
            protected void handleError(Throwable t, int code) {
                view.onBannersFailed();
            }
        });
    }

    public void loadHotRooms(int page, int size) {
        // Hot rooms are checked more strictly: a null result or a tag other than "00000000" is
        // reported as failure, the same as a request error.
        ApiClient.enqueue(RequestBuilder.getBangPage(page, size), new ResultCallback<HotRoomListBean>(HotRoomListBean.class) {
            @Override
            protected void onSuccessData(Response<RawResponse> response, HotRoomListBean result) {
                if (result != null && "00000000".equals(result.getTagCode())) {
                    view.onHotRoomsLoaded(result);
                } else {
                    view.onHotRoomsFailed();
                }
            }

            @Override
            protected void handleError(Throwable t, int code) {
                view.onHotRoomsFailed();
            }
        });
    }
}
