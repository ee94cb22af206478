/*
 * Shows a paged list of fans, with separate views for an empty list and for errors. The base
 * class's onCreate builds the views and the adapter before this class's onCreate resets offset and
 * asks for the first page. After that, the adapter's load-more callback asks for each later page.
 * Every request fetches the page at offset. Each non-empty reply is appended to the fans bean the
 * adapter was built on and moves offset on by 10, and each reply decides which of the list, empty
 * and error views is visible.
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
import com.galmeto.bang.framework.bean.FansBean;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.ui.view.ListDividerDecoration;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.main.ui.adapter.FansAdapter;

import retrofit2.Response;

public class FansActivity extends MeBaseActivity {

    /**
     * Start index sent with the next page request. It stays 0 until a page with users arrives,
     * which is how both callbacks tell the first page from later ones. Example: after two
     * non-empty replies it is 20.
     */
    private int offset = 0;

    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    private FansAdapter adapter;
    /**
     * Accumulates the users of every non-empty page; the adapter is constructed with this bean.
     */
    private FansBean fans = new FansBean();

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
                FansActivity.this.finish();
            }

        });
        ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.bang_my_fan);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL, 5, getResources().getColor(R.color.placeholder)));
        adapter = new FansAdapter(this, fans);
        // The adapter calls this to fetch the next page, using whatever offset holds at that
        // moment.
        adapter.setLoadMoreListener(new FansAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadFans();
            }
        });
        recyclerView.setAdapter(adapter);

        errorView = (LinearLayout) findViewById(R.id.error);
        emptyView = (LinearLayout) findViewById(R.id.empty);
        emptyText = (TextView) findViewById(R.id.empty_text);
        emptyText.setText(R.string.bang_fans_empty);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Left empty because loading starts in onCreate, once super.onCreate has run initView.
     */
    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs setContentView and initView first, so the views and adapter that the
        // callbacks touch exist before the first request is sent.
        super.onCreate(savedInstanceState);
        offset = 0;
        loadFans();
    }

    private void loadFans() {
        ApiClient.enqueue(RequestBuilder.getFansList(offset), new ResultCallback<FansBean>(FansBean.class) {
            @Override
            protected void handleError(Throwable cause, int res) {
                // A failed request ends the spinner with a message; as for an empty page, only
                // the first page swaps the list for the error view.
                progressBar.setVisibility(View.GONE);
                CommonUtil.showToastRes(FansActivity.this, R.string.bang_network_error);
                if (offset == 0) {
                    errorView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onSuccessData(Response<RawResponse> response, FansBean result) {
                // Status from the reply body: 0 means success, and any other value is mapped to a
                // message by ErrorCodes. A tag code that is not a decimal integer makes parseInt
                // throw a NumberFormatException here.
                int code = Integer.parseInt(result.getTagCode());
                progressBar.setVisibility(View.GONE);
                if (code == 0) {
                    if (result.getUserList().size() > 0) {
                        // Fixed step of 10 per non-empty page, whatever number of users it held.
                        offset += 10;
                        fans = fans.append(result);
                        adapter.notifyDataSetChanged();
                        errorView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        // An empty page ends paging, and the adapter is told how many users are
                        // already loaded. Example: if the third request comes back empty after two
                        // pages of 10, it gets 20 and offset stays 20.
                        adapter.markNoMore(fans.getUserList().size());
                        if (offset == 0) {
                            errorView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A non-zero code shows the mapped message and replaces the list with the
                    // error view even on later pages, unlike a network failure.
                    CommonUtil.showToast(FansActivity.this, ErrorCodes.getErrorMessage(code));
                    errorView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }
}
