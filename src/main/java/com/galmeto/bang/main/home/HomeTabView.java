/*
 * Three commands with no arguments or results; the implementer decides how each one is shown.
 */
package com.galmeto.bang.main.home;

/**
 * The home screen's tabs and its go-live button, which HomeTabPresenter drives by forwarding calls.
 */
public interface HomeTabView {
    void showHotTab();
    void showMeTab();
    void openPushRoom();
}
