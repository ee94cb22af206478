/*
 * Keeps the ProgressView given to its constructor. showProgress and hideProgress take no arguments
 * and return nothing.
 */
package com.galmeto.bang.main.home;

public class ProgressPresenter {

    private ProgressView view;

    public ProgressPresenter(ProgressView view) {
        this.view = view;
    }

    public void showProgress() {

    }

    public void hideProgress() {

    }
}
