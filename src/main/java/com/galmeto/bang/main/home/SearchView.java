/*
 * Receives the two outcomes of SearchPresenter.searchRooms.
 */
package com.galmeto.bang.main.home;

import com.galmeto.bang.framework.bean.SearchBean;

public interface SearchView {
    void onSearchLoaded(SearchBean result);
    void onSearchEmpty();
}
