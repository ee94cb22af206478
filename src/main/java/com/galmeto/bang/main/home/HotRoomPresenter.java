package com.galmeto.bang.main.home;

/**
 * Forwards each call straight to the HotRoomView and keeps no state.
 */
public class HotRoomPresenter {

    private HotRoomView view;

    public HotRoomPresenter(HotRoomView view) {
        this.view = view;
    }

    public void startLoading() {
        view.showLoading();
    }

    public void stopLoading() {
        view.hideLoading();
    }

    public void showLoadError() {
        view.showError();
    }
}
