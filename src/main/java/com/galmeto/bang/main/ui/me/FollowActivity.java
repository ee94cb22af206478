/*
 * Shows a paged list of followed users, using the same paging and view switching as the fans
 * screen, and reloads it from the start on two event types. MeBaseActivity's onCreate builds the
 * views and the adapter before this onCreate asks for the page at offset 0. The adapter's
 * load-more callback then asks for later pages. Each non-empty reply is appended to follows and
 * moves offset on by 10, and an empty reply marks the end of the list. onReceiver clears this
 * state and starts over, so the next reply again counts as the first page.
 */
package com.galmeto.bang.main.ui.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.ErrorCodes;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.bean.FollowBean;
import com.galmeto.bang.framework.bus.EventWrapper;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.ui.view.ListDividerDecoration;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.main.ui.adapter.FollowAdapter;

import retrofit2.Response;

public class FollowActivity extends MeBaseActivity {

    /**
     * Index of the next page to ask for. It stays 0 until a page with users arrives, and
     * onReceiver puts it back to 0.
     */
    private int offset = 0;

    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    private FollowAdapter adapter;
    /**
     * Users loaded so far. The adapter is built on this bean, and onReceiver empties its user list
     * in place.
     */
    private FollowBean follows = new FollowBean();

    private LinearLayout errorView;
    private LinearLayout emptyView;
    private TextView emptyText;

    @Override
    public int getLayoutId() {
        return R.layout.bang_follow;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ImageView leftButton = (ImageView) findViewById(R.id.left_bt);
        leftButton.setImageResource(R.drawable.bang_go_back);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowActivity.this.finish();
            }

        });
        ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.bang_my_follow);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL, 5, getResources().getColor(R.color.placeholder)));
        adapter = new FollowAdapter(this, follows);
        // Called by the adapter for the next page; the request reads offset at the moment it is
        // built.
        adapter.setLoadMoreListener(new FollowAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadFollows();
            }
        });
        recyclerView.setAdapter(adapter);

        errorView = (LinearLayout) findViewById(R.id.error);
        emptyView = (LinearLayout) findViewById(R.id.empty);
        emptyText = (TextView) findViewById(R.id.empty_text);
        emptyText.setText(R.string.bang_follow_empty);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already run initView, so the views and adapter used by the callbacks
        // are in place before this first request.
        super.onCreate(savedInstanceState);
        offset = 0;
        loadFollows();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadFollows() {
        ApiClient.enqueue(RequestBuilder.getFollowList(offset), new ResultCallback<FollowBean>(FollowBean.class) {
            @Override
            protected void handleError(Throwable cause, int res) {
                // A failed request ends the spinner with a message; as for an empty page, only
                // the first page swaps the list for the error view.
                progressBar.setVisibility(View.GONE);
                CommonUtil.showToastRes(FollowActivity.this, R.string.bang_network_error);
                if (offset == 0) {
                    errorView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onSuccessData(Response<RawResponse> response, FollowBean result) {
                // 0 is success, and other codes are turned into a message by ErrorCodes. parseInt
                // throws NumberFormatException if the tag code is not a decimal integer.
                int code = Integer.parseInt(result.getTagCode());
                progressBar.setVisibility(View.GONE);
                if (code == 0) {
                    if (result.getUserList().size() > 0) {
                        // Fixed step of 10 per non-empty page. Example: three non-empty replies
                        // leave offset at 30.
                        offset += 10;
                        follows = follows.append(result);
                        adapter.notifyDataSetChanged();
                        errorView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        // On an empty reply, the adapter is told that no pages follow the users
                        // already held, for example 30 after three pages of 10.
                        adapter.markNoMore(follows.getUserList().size());
                        if (offset == 0) {
                            errorView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Unlike a network failure, a non-zero code shows the error view on any page
                    // and hides rows already loaded.
                    CommonUtil.showToast(FollowActivity.this, ErrorCodes.getErrorMessage(code));
                    errorView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onReceiver(EventWrapper.MessageEvent wrapper) {
        // these messages reload the list from the start
        switch (wrapper.message.getMsgType()) {
            // Both cases reset the same state in this order. offset goes first, because
            // loadFollows reads it when building the request. Then the loaded users and the
            // adapter's no-more mark are cleared, so the reload's reply is handled as a first page
            // and paging can continue.
            case 80020002:
                offset = 0;
                follows.getUserList().clear();
                adapter.resetNoMore();
                loadFollows();
                break;
            case 80020003:
                offset = 0;
                follows.getUserList().clear();
                adapter.resetNoMore();
                loadFollows();
                break;
            default:
                break;
        }
    }
}
