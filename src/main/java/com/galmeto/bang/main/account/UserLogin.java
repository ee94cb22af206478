/*
 * A login screen that plays a looping background video, animates three social login buttons in one
 * after another and can start a login by itself from the "type" intent extra. A tap or an
 * automatic click shows the loading dialog and starts authorization through PlatformAuth. The
 * PlatformActionListener callbacks here then take over: success posts a third-party login request,
 * and one server tag code sends the flow on to a registration request. A login accepted by the
 * server is saved in SettingManager before MainActivity starts and this activity finishes. Every
 * failure, cancel and success branch closes the shared loading dialog.
 */
package com.galmeto.bang.main.account;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.analytics.agent.StatsAgent;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.AppEnvironment;
import com.galmeto.bang.framework.api.ErrorCodes;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.DeviceInfoBean;
import com.galmeto.bang.framework.bean.LoginResultBean;
import com.galmeto.bang.framework.bean.RegisterBean;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.share.auth.PlatformAuth;
import com.galmeto.bang.framework.ui.activity.BaseActivity;
import com.galmeto.bang.framework.ui.view.SplashAnimator;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.LoadingDialog;
import com.galmeto.bang.main.MainActivity;
import com.galmeto.bang.main.ui.me.ServerActivity;

import java.util.HashMap;

import retrofit2.Response;

public class UserLogin extends BaseActivity implements PlatformActionListener {

    private VideoView videoView;

    /**
     * The ids of these buttons drive the switch in loginClickListener, and initData may click one
     * of them without a tap.
     */
    private ImageButton  qqButton, weixinButton, weiboButton;

    private ImageView iconBackground;
    private TextView agreementsText;
    /**
     * Created lazily by showLoading and reused after that; it stays null until the first login
     * attempt, which is why dismissLoading checks it first.
     */
    private LoadingDialog loadingDialog;
    /**
     * 启动时自动触发的登录方式：1 QQ，2 微博，20 微信
     */
    private int loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bang_user_login);
        // initViews must run before initData, because initData starts animations on these views
        // and may call performClick on them.
        initViews();
        initData();
    }

    private void initViews() {
        qqButton = (ImageButton) findViewById(R.id.btn_qq);

        weixinButton = (ImageButton) findViewById(R.id.btn_weixin);
        weiboButton = (ImageButton) findViewById(R.id.btn_weibo);
        videoView = (VideoView) findViewById(R.id.video_view);
        iconBackground = (ImageView) findViewById(R.id.icon_bg);

        qqButton.setOnClickListener(loginClickListener);
        weixinButton.setOnClickListener(loginClickListener);
        weiboButton.setOnClickListener(loginClickListener);

        agreementsText = findView(R.id.agreements);
        agreementsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(ServerActivity.class);
            }
        });
    }

    private void initData() {
        playBackgroundVideo();

        SplashAnimator.show(R.drawable.bang_login_icons_bg, iconBackground, null, null);

        startIntroAnimations();

        // A missing extra gives 0 and no automatic login; performClick goes through
        // loginClickListener, so an automatic login also shows the dialog and records a stats
        // event.
        loginType = getIntent().getIntExtra("type", 0);
        switch (loginType) {

            case 1: {
                qqButton.performClick();
                break;
            }
            case 2: {
                weiboButton.performClick();
                break;
            }
            case 20: {
                weixinButton.performClick();
                break;
            }
            default: {
                break;
            }
        }

        int vCode = CommonUtil.getVersionCode(this);
        // 如果此次启动是首次启动或更新了新版本，则DeviceID作废
        if (SettingManager.getInstance().getApkVerCode() != vCode) {
            SettingManager.getInstance().setDeviceId(0);
            SettingManager.getInstance().setApkVerCode(vCode);
        }

        // A version change sets the id to 0 just above, so this branch runs. For example, a stored
        // code of 5 with a current code of 6 triggers a report. A failed report leaves the id at
        // 0, so the next launch tries again.
        if (SettingManager.getInstance().getDeviceId() == 0) {
            reportDeviceInfo();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * This field is set when the object is constructed, which is before onCreate, so initViews
     * never attaches a null listener. Each case shows the dialog before authorization starts, so
     * any callback can close it.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_weixin:
                    showLoading();
                    weChatLogin(v);
                    break;
                case R.id.btn_qq:
                    showLoading();
                    qqLogin(v);
                    break;
                case R.id.btn_weibo:
                    showLoading();
                    weiboLogin(v);
                    break;
                default:
            }
        }
    };

    /**
     * Errors are ignored, and the device id and activation code are saved only when both the HTTP
     * status and ErrorCodes.isSuccess accept the result.
     */
    private void reportDeviceInfo() {
        ApiClient.enqueue(RequestBuilder.buildDeviceInfoRequest(this), new ResultCallback<DeviceInfoBean>(DeviceInfoBean.class) {
            @Override
            protected void handleError(Throwable t, int code) {
            }

            @Override
            protected void onSuccessData(Response<RawResponse> response, DeviceInfoBean result) {
                if (response.isSuccessful() && ErrorCodes.isSuccess(result)) {
                    SettingManager.getInstance().setDeviceId(result.getDeviceId());
                    SettingManager.getInstance().setActiveCode(result.getActiveCode());
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog here keeps it from staying attached to an activity that has been
        // destroyed.
        dismissLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void playBackgroundVideo() {
        // An android.resource URI points at the raw resource packaged with this app.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.bang_login_bg_video);
        videoView.setVideoURI(video);
        videoView.requestFocus();
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starting and looping in the prepared callback makes the video repeat without end
                // behind the buttons.
                mp.start();
                mp.setLooping(true);
            }
        });

        videoView.setKeepScreenOn(true);

        // The cast needs the VideoView's parent to be a RelativeLayout. The width is set to the
        // screen's short side and the height to its long side, so the video fills a portrait
        // screen.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        params.width = AppEnvironment.shortSide;
        params.height = AppEnvironment.longSide ;

        videoView.setLayoutParams(params);
    }

    private void startIntroAnimations() {
        // The staggered offsets bring WeChat in at 500 ms, QQ at 1000 ms and Weibo at 1500 ms. The
        // agreements text fades in from 2200 ms and is fully visible at 3200 ms.
        Animation weixinIconAnimation = createIconAnimation();
        weixinIconAnimation.setStartOffset(500);
        weixinButton.startAnimation(weixinIconAnimation);

        Animation qqIconAnimation = createIconAnimation();
        qqIconAnimation.setStartOffset(1000);
        qqButton.startAnimation(qqIconAnimation);


        Animation weiboIconAnimation = createIconAnimation();
        weiboIconAnimation.setStartOffset(1500);
        weiboButton.startAnimation(weiboIconAnimation);

        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(1000);
        alpha.setStartOffset(2200);
        agreementsText.startAnimation(alpha);
    }

    /**
     * A new instance is loaded on each call because each button sets its own start offset, and one
     * shared Animation would keep only the last offset.
     */
    private Animation createIconAnimation() {
        Animation iconAnimation = AnimationUtils.loadAnimation(this, R.anim.bang_login_icon_up);
        iconAnimation.setInterpolator(new OvershootInterpolator());
        return iconAnimation;
    }

    /**
     * Logs the attempt, records a "login" stats event labelled qqLogin, then starts QQ
     * authorization with this activity.
     */
    public void qqLogin(View view) {
        logger.info("qqLogin ");
        StatsAgent.onEvent(this, "login", "qqLogin");

        PlatformAuth.authorizeQq(this);
    }

    /**
     * Same sequence as qqLogin, for Sina Weibo.
     */
    public void weiboLogin(View view) {
        logger.info("weiboLogin ");
        StatsAgent.onEvent(this, "login", "weiboLogin");
        PlatformAuth.authorizeSinaWeibo(this);
    }

    /**
     * Same sequence as qqLogin, for WeChat.
     */
    public void weChatLogin(View view) {
        logger.info("weChatLogin ");
        StatsAgent.onEvent(this, "login", "weChatLogin");
        PlatformAuth.authorizeWechat(this);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog can be closed with the back key but not by touching outside it, and repeated
     * calls reuse one instance.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        logger.info("t : " + action);
        logger.info("getUserId : " + platform.getDb().getUserId()); // 获取用户账号
        logger.info("getUserGender : " + platform.getDb().getUserGender()); // 获取用户性别
        logger.info("getToken : " + (platform.getDb().getToken() != null ? "***" : "null")); // 仅记录是否拿到Token，不输出其内容
        logger.info("getUserIcon : " + platform.getDb().getUserIcon()); // 获取用户头像
        for (String key : hashMap.keySet()){
            logger.info(key + " : " + hashMap.get(key));
        }
        loginThirdParty(platform);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // A toast appears only when action is -1 and the platform is WeChat. Every error,
        // including that one, closes the dialog.
        if (action == -1) {
            if (Wechat.NAME.equals(platform.getName()))
                CommonUtil.showToastRes(this, R.string.bang_login_wechat_not_installed);
        }
        dismissLoading();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        logger.error("onCancel : " + action);
        dismissLoading();
    }

    private void loginThirdParty(final Platform platform) {
        // The HTTP status is checked first, then the tag code. "30010011" hands off to
        // registerThirdParty with the dialog still shown, "00000000" completes the login, and any
        // other code shows the failure text.
        ApiClient.enqueue(RequestBuilder.buildThirdLoginRequest(platform), new ResultCallback<LoginResultBean>(LoginResultBean.class) {
            @Override
            protected void handleError(Throwable t, int code) {
                logger.error("onHttpFailure : " + t.getMessage());
                dismissLoading();
                CommonUtil.showToastRes(UserLogin.this, R.string.bang_login_failed);
            }

            @Override
            protected void onSuccessData(Response<RawResponse> response , LoginResultBean result) {
                if(response.isSuccessful()) {
                    if ("30010011".equals(result.getTagCode())) {
                        registerThirdParty(platform);
                    } else if ("00000000".equals(result.getTagCode())) {
                        logger.info("login success");
                        dismissLoading();

                        // 登录返回数据正确，记住第三方平台
                        PlatformAuth.rememberPlatform(platform);

                        SettingManager.getInstance().setLoginResult(result);
                        final Intent intent = new Intent(UserLogin.this, MainActivity.class);

                        // The Uri this screen was launched with is forwarded to MainActivity; the
                        // registration path does not forward it.
                        intent.setData(getIntent().getData());
                        startActivity(intent);
                        finish();
                    } else {
                        dismissLoading();
                        // The HTTP code is appended to the failure text, so an accepted response
                        // with an unexpected tag shows the message followed by 200.
                        CommonUtil.showToast(UserLogin.this, getString(R.string.bang_login_failed) + response.code());
                    }

                }else {
                    logger.error("onHttp not Success : " + response.code());
                    dismissLoading();
                    CommonUtil.showToast(UserLogin.this, getString(R.string.bang_login_failed) + response.code());
                }
            }
        });
    }

    private void registerThirdParty(final Platform platform) {
        // Success here is judged by ErrorCodes.isSuccess, and the stored login result is the one
        // nested in the RegisterBean. Unlike the login error path, handleError adds the callback's
        // code to the toast.
        ApiClient.enqueue(RequestBuilder.buildThirdRegisterRequest(platform), new ResultCallback<RegisterBean>(RegisterBean.class) {

            @Override
            protected void handleError(Throwable t, int code) {
                logger.error("onHttpFailure : " + t.getMessage());
                dismissLoading();
                CommonUtil.showToast(UserLogin.this, getString(R.string.bang_login_failed) + code);
            }

            @Override
            protected void onSuccessData(Response<RawResponse> response , RegisterBean result) {
                if (response.isSuccessful()) {
                    if (ErrorCodes.isSuccess(result)) {
                        logger.info("login success");
                        dismissLoading();

                        // 注册成功，记住第三方平台
                        PlatformAuth.rememberPlatform(platform);

                        SettingManager.getInstance().setLoginResult(result.getLoginResult());
                        final Intent intent = new Intent(UserLogin.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        logger.error("onHttp not Success : " + response.code());
                        dismissLoading();
                        CommonUtil.showToast(UserLogin.this, getString(R.string.bang_login_failed) + response.code());
                    }
                } else {
                    logger.error("onHttp not Success : " + response.code());
                    dismissLoading();
                    CommonUtil.showToast(UserLogin.this, getString(R.string.bang_login_failed) + response.code());
                }
            }
        });
    }


}
