package com.galmeto.bang.main.home;

/**
 * Loading-state display that HotRoomPresenter drives by forwarding calls.
 */
public interface HotRoomView {
    void showLoading();
    void showError();
    void hideLoading();
}
