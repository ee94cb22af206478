/*
 * Depends only on the HomeTabView interface, so any screen that implements it can be driven by
 * this presenter.
 */
package com.galmeto.bang.main.home;

/**
 * Forwards each call straight to the HomeTabView and keeps no state.
 */
public class HomeTabPresenter {

    private HomeTabView view;

    public HomeTabPresenter(HomeTabView view) {
        this.view = view;
    }

    public void showHotTab() {
        view.showHotTab();
    }

    public void openPushRoom() {
        view.openPushRoom();
    }

    public void showMeTab() {
        view.showMeTab();
    }
}
