/*
 * Shows a user's name card on a pull-to-zoom page. onCreateView builds the header and video grid,
 * reads the user id from the arguments and starts loading. The user request fills the header and
 * creates the grid adapter; only then is the video request sent, so the adapter exists before
 * loadVideos calls notifyDataSetChanged. The adapter shares the videoList object, which loadVideos
 * refills in place. The pull listener turns the header's spinner with the pull, spins it past a
 * threshold and resets it on release; the refreshing flag limits the spin to once per pull.
 */
package com.galmeto.bang.main.ui.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.bean.UserInfoBean;
import com.galmeto.bang.framework.bean.VideoListBean;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.ui.base.BaseFragment;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.pulltozoomview.PullToZoomBase;
import com.galmeto.bang.framework.widget.pulltozoomview.PullToZoomScrollViewEx;
import com.galmeto.bang.main.home.ProgressView;
import com.galmeto.bang.main.home.ProgressPresenter;
import com.galmeto.bang.main.ui.adapter.ProfileVideoAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * use:PullToZoomScrollView实现
 */
public class NameCardFragment extends BaseFragment implements View.OnClickListener, ProgressView {
    private Logger log = LoggerFactory.getLogger("MeFragment");
    private View rootView;

    private ImageView portraitView;
    private TextView introView;
    private TextView genderView;
    private TextView nicknameView;
    private TextView cityView;
    private TextView followCountView;
    private TextView fansCountView;
    private TextView userIdView;
    private ImageView backView;
    private GridView videoGrid;
    private ProfileVideoAdapter videoAdapter;
    /**
     * Set when the user request succeeds; null until then.
     */
    private UserInfoBean userInfo;
    private ProgressPresenter presenter = new ProgressPresenter(this);
    private ProgressBar loadingBar;
    private PullToZoomScrollViewEx scrollView;
    /**
     * Created once and handed to each adapter, so later list updates show without building a new
     * adapter.
     */
    private VideoListBean videoList = new VideoListBean();
    /**
     * True from the moment the spin starts until the pull is released.
     */
    private boolean refreshing = false;


    /**
     * A null args leaves the fragment's arguments unset rather than setting an empty bundle.
     */
    public static Fragment newInstance(Bundle args) {
        NameCardFragment myInfoFragment = new NameCardFragment();
        if (args != null) {
            myInfoFragment.setArguments(args);
        }
        return myInfoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.info("onCreateView");
        // The inflated root is kept and reused on later calls, but bindViews still runs every
        // time, so its inflation and listener setup repeat on each call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bang_me_fragment, container, false);
        }
        bindViews(rootView);
        // With no arguments the card loads user id 0.
        loadUserInfo(getArguments() == null ? 0 : getArguments().getLong("user_id"));
        return rootView;
    }

    /**
     * Shows the user of the card, then lists the user's replays (80020009) in the grid.
     */
    private void loadUserInfo(final long userId) {
        ApiClient.enqueue(RequestBuilder.getUserInfo(userId), new ResultCallback<UserInfoBean>(UserInfoBean.class) {
            @Override
            protected void handleError(Throwable error, int tag) {
            }

            @Override
            protected void onSuccessData(Response<RawResponse> raw, UserInfoBean data) {
                // A non-zero tag code, or a fragment no longer attached to an activity, drops the
                // result and leaves the views as they were.
                if (Integer.parseInt(data.getTagCode()) != 0 || getActivity() == null) {
                    return;
                }
                userInfo = data;
                Glide.with(getContext()).load(data.getPortrait()).placeholder(R.drawable.me_head_default).into(portraitView);
                nicknameView.setText(data.getNickname());
                // Gender 1 shows the male text; any other value shows the female text.
                genderView.setText(data.getGender() == 1 ? R.string.kk_sex_man : R.string.kk_sex_woman);
                // The id, follow and fans labels are each a string resource with the value
                // appended directly, with no separator added here.
                userIdView.setText(getString(R.string.bang_id) + data.getUserId());
                cityView.setText(data.getCityName());
                introView.setText(data.getIntroduce());
                followCountView.setText(getString(R.string.bang_follow) + data.getFollowCount());
                fansCountView.setText(getString(R.string.bang_fans) + data.getFansCount());
                // A new adapter on every successful load, tied to the latest user info.
                videoAdapter = new ProfileVideoAdapter(getActivity(), videoList, userInfo);
                videoGrid.setAdapter(videoAdapter);
                // Chained here rather than in onCreateView, so videos are only requested for a
                // user that loaded.
                loadVideos(userId);
            }
        });
    }

    private void loadVideos(long userId) {
        ApiClient.enqueue(RequestBuilder.getActorDetail(userId), new ResultCallback<VideoListBean>(VideoListBean.class) {
            @Override
            protected void handleError(Throwable error, int tag) {
            }

            @Override
            protected void onSuccessData(Response<RawResponse> raw, VideoListBean data) {
                // Same guard as the user request; on failure the grid keeps its previous list.
                if (Integer.parseInt(data.getTagCode()) == 0 && getActivity() != null) {
                    // Updates the shared list in place, then notifies the adapter, which holds the
                    // same object.
                    videoList.setVideoInfoList(data.getVideoInfoList());
                    videoAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void bindViews(View rootView) {
        scrollView = (PullToZoomScrollViewEx) rootView.findViewById(R.id.pzsvScrollView);

        // The header is fixed at 340dp, converted to pixels so it has the same physical height on
        // every screen density.
        LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dp2px(getContext(), 340.0F));
        // Must come before any pull, because it stores the resting height that the zoom and the
        // return animation work from.
        scrollView.setHeaderLayoutParams(headerLp);
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.bang_name_card_head_view, null, false);  //headView 包括文字
        View zoomView = LayoutInflater.from(getContext()).inflate(R.layout.bang_me_zoom_view, null, false); //下拉滑动头像部分
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.bang_name_card_video_list, null, false);//下面是video list
        scrollView.setHeaderView(headView);
        // Added after the header view but placed at index 0, so the portrait stays behind the
        // text.
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
        portraitView = (ImageView) zoomView.findViewById(R.id.bang_me_portrait);
        backView = (ImageView) headView.findViewById(R.id.img_back);
        backView.setOnClickListener(this);
        introView = (TextView) headView.findViewById(R.id.bang_me_introduce);
        genderView = (TextView) headView.findViewById(R.id.bang_name_card_gender);
        nicknameView = (TextView) headView.findViewById(R.id.bang_me_nickname);
        cityView = (TextView) headView.findViewById(R.id.bang_me_cityName);
        followCountView = (TextView) headView.findViewById(R.id.bang_me_followCount);
        fansCountView = (TextView) headView.findViewById(R.id.bang_me_fansCount);
        userIdView = (TextView) headView.findViewById(R.id.bang_me_userId);
        // The spinner sits in the header view, so it moves with the header as it grows.
        loadingBar = (ProgressBar) headView.findViewById(R.id.internal_search_progress);
        videoGrid = (GridView) contentView.findViewById(R.id.gd_voideo_list);
        // loadUserInfo sets the grid's adapter once the user is loaded.

        scrollView.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {  //监听下拉
            @Override
            public void onPullZooming(int scrollY) {
                // scrollY goes negative while pulling down; the spinner appears once the pull
                // passes 10 pixels.
                if (scrollY < -10) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
                // Before a refresh starts, the spinner's angle follows the pull. Java's % keeps
                // the sign, so scrollY -370 gives -10 degrees.
                if ((!refreshing)) {
                    loadingBar.setRotation(scrollY % 360);
                }

                // Passing 300 pixels starts the spin. The refreshing flag makes this happen once
                // per pull instead of on every later scroll event.
                if (scrollY < -300 && (!refreshing)) {
                    // The spinner pivots on its own centre and turns once every 800 ms at constant
                    // speed. It repeats until clearAnimation is called in onPullZoomEnd.
                    RotateAnimation animation = new RotateAnimation(0, 360,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);                          //配置旋转动画
                    LinearInterpolator lin = new LinearInterpolator();
                    animation.setInterpolator(lin);
                    animation.setDuration(800);
                    animation.setRepeatCount(Animation.INFINITE);
                    loadingBar.startAnimation(animation);
                    // Set before the presenter calls, so later move events in this pull skip both
                    // the rotation update and this block.
                    refreshing = true;
                    presenter.showProgress();
                    presenter.hideProgress();

                }
            }

            @Override
            public void onPullZoomEnd() {
                // Releasing the pull resets the flag so the next pull can trigger again. INVISIBLE
                // keeps the spinner's layout space, so the header does not shift.
                refreshing = false;
                loadingBar.clearAnimation();
                loadingBar.setVisibility(View.INVISIBLE);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow closes the whole host activity, not just this fragment.
            case R.id.img_back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
