/*
 * Shows the signed-in user's profile screen inside a pull-to-zoom scroll view: a zoomable
 * portrait, a header with nickname, signature, city, follow and fan counts and ID, and a content
 * area of rows that open other screens. onCreateView inflates the layout, bindViews splits it into
 * zoom, header and content parts and caches their child views, bindListeners wires the clicks, and
 * loadUserInfo fetches the profile from the server. The fetched profile is written into the login
 * result held by SettingManager before it is drawn, so showLoginInfo can later redraw from that
 * shared object without a request. Event-bus messages received in onReceiver trigger an auth-row
 * update, a full refresh or a redraw from stored data.
 */
package com.galmeto.bang.main.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.ErrorCodes;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.LoginResultBean;
import com.galmeto.bang.framework.bean.UserInfoBean;
import com.galmeto.bang.framework.bus.EventWrapper;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.ui.base.BaseFragment;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.pulltozoomview.PullToZoomScrollViewEx;
import com.galmeto.bang.main.MainActivity;
import com.galmeto.bang.main.ui.im.IMConversationActivity;
import com.galmeto.bang.push.authentication.AuthGuideActivity;
import com.galmeto.bang.push.authentication.AuthStateManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * 我的
 */

public class MeFragment extends BaseFragment {

    private Logger logger = LoggerFactory.getLogger("MeFragment");

    /**
     * Kept across view recreation: onCreateView inflates the layout only when this is null and
     * otherwise hands back the same view.
     */
    private View rootView;

    private PullToZoomScrollViewEx scrollView;

    /**
     * 缩放view
     */
    private ImageView portraitView;

    /**
     * 头部view
     */
    private ImageView editView;
    private TextView introduceView;
    private TextView nicknameView;
    private TextView cityView;
    private TextView followCountView;

    private TextView fansCountView;
    private TextView userIdView;

    /**
     * 正文view
     */
    private LinearLayout newsLayout;
    /**
     * Shown or hidden by updateAuthState together with lineView, the divider next to it.
     */
    private RelativeLayout authLayout;

    private LinearLayout settingLayout;
    private TextView playbackView;
    private View lineView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logger.info("onCreateView");
        // Inflation is skipped on later calls, but bindViews still runs each time, so the header,
        // zoom and content layouts are inflated again and passed to scrollView, and every cached
        // view field then points to the new copies.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bang_me_fragment, container, false);
        }
        bindViews(rootView);
        bindListeners();

        //初始化个人信息
        loadUserInfo();
        return rootView;
    }

    /**
     * Requests the profile for the user ID stored in SettingManager's login result; the request
     * runs asynchronously and the callback draws the result.
     */
    private void loadUserInfo() {
        ApiClient.enqueue(RequestBuilder.getUserInfo(SettingManager.getInstance().getLoginResult().getUserId()), new ResultCallback<UserInfoBean>(UserInfoBean.class) {
            @Override
            protected void handleError(Throwable error, int tag) {

            }

            @Override
            protected void onSuccessData(Response<RawResponse> raw, UserInfoBean data) {
                logger.info("update =" + data.toString());
                // The server reports its outcome in tagCode as a numeric string. The value 0 means
                // success, and the data is applied. Any other value is turned into a toast through
                // ErrorCodes, and the screen keeps what it showed before.
                int errorCode = Integer.parseInt(data.getTagCode());
                if (errorCode == 0) {
                    applyUserInfo(data);
                } else {
                    CommonUtil.showToast(getActivity(), ErrorCodes.getErrorMessage(errorCode));
                }
            }
        });
    }

    private void bindViews(View view) {
        scrollView = view.findViewById(R.id.pzsvScrollView);

        // The header area gets full width and a fixed height of 340 dp, which dp2px converts to
        // pixels for the current screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, CommonUtil.dp2px(getContext(), 340));
        scrollView.setHeaderLayoutParams(params);

        // The three parts are inflated with no parent and then handed to scrollView, which places
        // them. Each field below is looked up inside the part that owns its view, not in rootView.
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.bang_me_head_view, null, false);
        View zoomView = LayoutInflater.from(getContext()).inflate(R.layout.bang_me_zoom_view, null, false);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.bang_me_content_view, null, false);

        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);

        //缩放view
        portraitView = zoomView.findViewById(R.id.bang_me_portrait);

        //头部view
        editView = headView.findViewById(R.id.bang_me_edit);
        introduceView = headView.findViewById(R.id.bang_me_introduce);
        nicknameView = headView.findViewById(R.id.bang_me_nickname);
        cityView = headView.findViewById(R.id.bang_me_cityName);
        followCountView = headView.findViewById(R.id.bang_me_followCount);
        fansCountView = headView.findViewById(R.id.bang_me_fansCount);
        userIdView = headView.findViewById(R.id.bang_me_userId);

        //正文view
        newsLayout = contentView.findViewById(R.id.bang_me_news);
        authLayout = contentView.findViewById(R.id.bang_me_auth);
        settingLayout = contentView.findViewById(R.id.bang_me_setting);
        playbackView = contentView.findViewById(R.id.tvPlayBack);
        lineView = contentView.findViewById(R.id.vLine);
    }

    /**
     * Each handler except the playback one first passes the activity and a string key to c_2.a and
     * then opens its screen.
     */
    private void bindListeners() {
        //头部分view
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.f.a.c_2.a(getActivity(), "me_edit");
                openPage(MyNameCardEdit.class);
            }
        });
        fansCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.f.a.c_2.a(getActivity(), "me_follow");
                openPage(FansActivity.class);
            }
        });
        followCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.f.a.c_2.a(getActivity(), "me_focus");
                openPage(FollowActivity.class);
            }
        });

        //正文view
        newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.f.a.c_2.a(getActivity(), "me_message");
                openPage(IMConversationActivity.class);
            }
        });

        authLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.f.a.c_2.a(getActivity(), "me_certification");
                // The guide opens only when the auth state is neither 0 nor -100; for those two
                // values the tap does nothing beyond the c_2.a call. State 0 is also the one for
                // which updateAuthState shows the applying tip.
                if (AuthStateManager.getInstance().getState() != 0
                        && AuthStateManager.getInstance().getState() != -100) {
                    openPage(AuthGuideActivity.class);
                }
            }
        });

        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.f.a.c_2.a(getActivity(), "me_setting");
                openPage(SettingActivity.class);
            }
        });

        playbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result with request code 1 so that onActivityResult can recognise
                // the reply from this screen.
                startActivityForResult(new Intent(getActivity(), PlaybackVideoActivity.class), 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cast to MainActivity requires this fragment to be hosted by MainActivity whenever
        // code 1 comes back with RESULT_OK; any other host would throw ClassCastException there.
        super.onActivityResult(requestCode, resultCode, data);
        // The replay list's "Go live" opens the push room as the main screen's Go live button does.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
            ((MainActivity) getActivity()).openPushRoom();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reloads the profile and, at the same time, asks AuthStateManager to refresh the auth state.
     * The two requests are independent and may finish in either order. Only a successful auth
     * refresh redraws the auth row; a failure is just logged and leaves the row as it was.
     */
    private void refreshPage() {
        //刷新个人信息
        loadUserInfo();

        //刷新认证状态
        AuthStateManager.getInstance().refreshStateAsync(getContext(), new AuthStateManager.AuthStateCallback() {

            @Override
            public void onResult(int result) {
                logger.debug("refreshPage AuthenticationManager onResult " + result);
                updateAuthState();
            }

            @Override
            public void onFailure() {
                logger.debug("refreshPage AuthenticationManager onFailed");
            }
        }, false);
    }

    private void updateAuthState() {
        // Redraws the auth row from AuthStateManager's cached state without a request. The row and
        // its divider are visible only while isNotApproved is true; within that, state 0 shows the
        // bang_auth_applying_tips text and any other state clears the tip.
        logger.debug("refreshAuthState : " + AuthStateManager.getInstance().getState());
        if (AuthStateManager.getInstance().isNotApproved()) {
            authLayout.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);

            if (AuthStateManager.getInstance().getState() == 0) {
                TextView tipView = authLayout.findViewById(R.id.me_auth_tip);
                tipView.setText(R.string.bang_auth_applying_tips);
            } else {
                TextView tipView = authLayout.findViewById(R.id.me_auth_tip);
                tipView.setText(null);
            }

        } else {
            authLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
    }

    private void applyUserInfo(UserInfoBean info) {
        // Copies the fetched fields into the shared login result first. This way
        // getPortraitThumbnail below builds its URL from the new portrait, and later calls to
        // showLoginInfo draw the same data.
        logger.info(info.toString());
        SettingManager.getInstance().getLoginResult().setPortrait(info.getPortrait());
        SettingManager.getInstance().getLoginResult().setGender(info.getGender());
        SettingManager.getInstance().getLoginResult().setNickname(info.getNickname());
        SettingManager.getInstance().getLoginResult().setCityId(info.getCityId());
        SettingManager.getInstance().getLoginResult().setCityName(info.getCityName());
        SettingManager.getInstance().getLoginResult().setIntroduce(info.getIntroduce());

        //缩放view
        if (!TextUtils.isEmpty(info.getPortrait())) {
            // With an empty portrait no load starts, and the image view keeps whatever it already
            // shows.
            Glide.with(getContext())
                    .load(SettingManager.getInstance().getLoginResult().getPortraitThumbnail(600))
                    .placeholder(R.drawable.me_head_default).into(portraitView);
        }

        //头部分view
        if (!TextUtils.isEmpty(info.getIntroduce())) {//个性签名
            // An empty signature or an empty city falls back to a default string, while the
            // nickname is set exactly as returned.
            introduceView.setText(info.getIntroduce());
        } else {
            introduceView.setText(getString(R.string.bang_name_card_introduce));
        }
        if (!TextUtils.isEmpty(info.getCityName())) {//城市
            cityView.setText(info.getCityName());
        } else {
            cityView.setText(getString(R.string.bang_default_city));
        }
        nicknameView.setText(info.getNickname());
        // Counts go through formatCount, so 12345 followers shows as the follow label followed by
        // 1.2 and the bang_wan unit string.
        followCountView.setText(getString(R.string.bang_follow) + formatCount(info.getFollowCount()));
        fansCountView.setText(getString(R.string.bang_fans) + formatCount(info.getFansCount()));
        userIdView.setText(getString(R.string.bang_id) + String.valueOf(info.getUserId()));
    }

    /**
     * 数量整理转换 >=10000 单位w
     */
    private String formatCount(int count) {
        // Counts below 10000 are shown as plain integers. From 10000 up, the value is divided by
        // 10000, rounded to one decimal by %.1f and followed by the bang_wan string. For example,
        // 9999 gives 9999, 10000 gives 1.0 plus the unit, and 156789 gives 15.7 plus the unit.
        String value;
        double realValue = Double.valueOf(count);
        if (realValue >= 10000) {
            value = String.format("%.1f", realValue / 10000);
            value += getString(R.string.bang_wan);
        } else {
            value = String.valueOf(count);
        }
        return value;
    }

    /**
     * 打开其他界面
     */
    private void openPage(Class<?> aClass) {

        logger.info(aClass.getSimpleName());
        // Opens the given activity with an explicit intent built on the host activity. No extras
        // are added, so the target screen receives no data from here.
        Intent intent = new Intent();
        intent.setClass(getActivity(), aClass);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 展示登录信息
     */
    private void showLoginInfo(LoginResultBean info) {
        //缩放view
        if (!TextUtils.isEmpty(info.getPortrait())) {
            // Draws the header from a LoginResultBean with the same fallbacks as applyUserInfo,
            // but it writes nothing back and contacts no server. The portrait URL comes from the
            // bean's own getPortraitThumbnail(600).
            Glide.with(getContext())
                    .load(info.getPortraitThumbnail(600))
                    .placeholder(R.drawable.me_head_default).into(portraitView);
        }

        //头部分view
        if (!TextUtils.isEmpty(info.getIntroduce())) {//个性签名
            introduceView.setText(info.getIntroduce());
        } else {
            introduceView.setText(getString(R.string.bang_name_card_introduce));
        }
        if (!TextUtils.isEmpty(info.getCityName())) {//城市
            cityView.setText(info.getCityName());
        } else {
            cityView.setText(getString(R.string.bang_default_city));
        }
        nicknameView.setText(info.getNickname());
        followCountView.setText(getString(R.string.bang_follow) + formatCount(info.getFollowCount()));
        fansCountView.setText(getString(R.string.bang_fans) + formatCount(info.getFansCount()));
        userIdView.setText(getString(R.string.bang_id) + String.valueOf(info.getUserId()));
    }

    @Override
    public void onReceiver(EventWrapper.MessageEvent message) {
        // Only three message types are handled, and all others are ignored. -65529 redraws the
        // auth row from cached state, -65497 reloads both profile and auth state from the server,
        // and 80020006 redraws the header from the login result stored in SettingManager.
        switch (message.message.getMsgType()) {
            case -65529:
                updateAuthState();
                break;
            case -65497:
                refreshPage();
                break;
            case 80020006:
                showLoginInfo(SettingManager.getInstance().getLoginResult());
                break;
        }
    }
}
