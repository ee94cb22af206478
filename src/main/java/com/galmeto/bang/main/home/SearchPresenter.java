/*
 * Runs a keyword search for rooms and reports to SearchView. A non-null result that
 * ErrorCodes.isSuccess accepts goes to onSearchLoaded, while a rejected result, null or a request
 * error all go to onSearchEmpty.
 */
package com.galmeto.bang.main.home;

import com.galmeto.bang.framework.api.ErrorCodes;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.bean.SearchBean;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.ResultCallback;

import retrofit2.Response;

public class SearchPresenter {

    private SearchView view;

    public SearchPresenter(SearchView view) {
        this.view = view;
    }

    public void searchRooms(String keyword) {
        // The keyword goes straight to the request builder. Success is judged by
        // ErrorCodes.isSuccess rather than by comparing tag strings.
        ApiClient.enqueue(RequestBuilder.searchBang(keyword), new ResultCallback<SearchBean>(SearchBean.class){

            @Override
            protected void handleError(Throwable t, int code) {
                view.onSearchEmpty();
            }

            @Override
            protected void onSuccessData(Response response, SearchBean result) {
                if (result != null && ErrorCodes.isSuccess(result)) {
                    view.onSearchLoaded(result);
                } else {
                    view.onSearchEmpty();
                }
            }
        });
    }
}
