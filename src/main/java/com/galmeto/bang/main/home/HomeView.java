/*
 * HomeLoader calls one loaded/failed pair for banners and one for hot rooms.
 */
package com.galmeto.bang.main.home;

import com.galmeto.bang.framework.bean.BannerBean;
import com.galmeto.bang.framework.bean.HotRoomListBean;

public interface HomeView {
    void onBannersLoaded(BannerBean result);
    void onBannersFailed();
    void onHotRoomsLoaded(HotRoomListBean result);
    void onHotRoomsFailed();
}
