/*
 * Launch screen that shows an optional dated splash picture and a channel badge, then sends the
 * user to MainActivity or UserLogin. If a platform was authorized before, onCreate sends a
 * third-party login request. Success stores the login result and goes to main; any failure shows a
 * toast and goes to login. Both routes post a delayed message to the handler, so the screen stays
 * up at least 2.5 s from construction. onDestroy drops pending messages so nothing opens after the
 * screen is gone.
 */
package com.galmeto.bang.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;

import com.bumptech.glide.Glide;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.LoginResultBean;
import com.galmeto.bang.framework.config.AppConfig;
import com.galmeto.bang.framework.config.ChannelConfig;
import com.galmeto.bang.framework.api.AppEnvironment;
import com.galmeto.bang.framework.getui.SchemeManager;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.share.auth.PlatformAuth;
import com.galmeto.bang.framework.ui.activity.BaseActivity;
import com.galmeto.bang.framework.ui.view.SplashAnimator;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.main.account.UserLogin;

import java.io.File;

import retrofit2.Response;

public class LoadingActivity extends BaseActivity {

    private ImageView backImage;
    private ImageView splashImage;

	/**
	 * Created without a Looper, this handler binds to the thread that builds the activity, the
	 * main thread, so its navigation runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// A splash that the user left (back) opens nothing.
			if (isFinishing()) {
				return;
			}

			switch (msg.what) {

				case MESSAGE_GOTO_MAIN:
					logger.debug("goToMain");
					Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
					// Forwards the launch URI; MainActivity passes its intent on to
					// SchemeManager.openExternalIntent.
					intent.setData(getIntent().getData());
					startActivity(intent);
					finish();
					break;

				case MESSAGE_GOTO_LOGIN:
					logger.debug("goToLogin");
					Intent intent1 = new Intent(LoadingActivity.this, UserLogin.class);
					intent1.setData(getIntent().getData());
					startActivity(intent1);
					overridePendingTransition(R.anim.kk_loading_fade_in,R.anim.kk_loading_fade_out);
					finish();
					break;
			}

		}

	};

	/**
	 * Set when the activity object is built, before onCreate, and used as the zero point for the
	 * 2.5 s minimum display time.
	 */
	private long startTime = System.currentTimeMillis();

	private static final int MESSAGE_GOTO_MAIN = 17;
	private static final int MESSAGE_GOTO_LOGIN = 16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // Finishes at once when launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT, so a launch that
        // only brings an existing task forward does not run the splash and login again.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

		logger.info(">>>>>>>>>>>>>>Loading<<<<<<<<<<<<<<<<");

        // When SchemeManager handles the intent, the screen closes before any layout or login
        // work.
        if(SchemeManager.handleIntent(this, getIntent())) {
            finish();
            return;
        }

		setContentView(R.layout.bang_loading);
		backImage = (ImageView) findViewById(R.id.backImage);
		splashImage = (ImageView) findView(R.id.splash_anim);

        // 显示splash
		showSplash();

		initAd();

		// tryLogin
		Platform auth = PlatformAuth.getLastAuthedPlatform();
		logger.info("getLastAuthedPlatform : " + auth);
		if (auth != null) {
			startLogin(auth);
		} else {
			goToLogin();
		}
	}

    @Override
    protected void onStart() {
        super.onStart();

        SplashAnimator.show(R.drawable.bang_loading_splash_anim, splashImage, null, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing all queued messages keeps a pending delayed navigation from firing after
		// destroy; the isFinishing check in the handler covers the span between finish and
		// destroy.
		handler.removeCallbacksAndMessages(null);
	}

	private void startLogin(Platform auth) {
		logger.info("startLogin : " + auth);
		ApiClient.enqueue(RequestBuilder.buildThirdLoginRequest(auth),
				new ResultCallback<LoginResultBean>(LoginResultBean.class) {
					@Override
					protected void handleError(Throwable t, int id) {
						logger.error("onHttpFailure : " + t.getMessage());
						CommonUtil.showToastRes(LoadingActivity.this, R.string.bang_login_failed);
						goToLogin();
					}

					@Override
					protected void onSuccessData(Response<RawResponse> response, LoginResultBean data) {
						if (response.isSuccessful()) {
							if ("00000000".equals(data.getTagCode())) {
								logger.info("login success");
								// 保存loginResult
								SettingManager.getInstance().setLoginResult(data);
								goToMain();
							} else {
								CommonUtil.showToastRes(LoadingActivity.this, R.string.bang_login_failed);
								goToLogin();
							}

						} else {
							logger.error("onHttp not Success : " + response.code());
							CommonUtil.showToastRes(LoadingActivity.this, R.string.bang_login_failed);
							goToLogin();
						}
					}
				});
	}

	private void goToLogin() {
		// Waits out the rest of 2500 ms since startTime. A reply at 800 ms gives a 1700 ms delay;
		// one at 3000 ms gives max(0, -500) = 0, so the message is sent at once.
		long after = Math.max(0, 2500 - (System.currentTimeMillis() - startTime));
		logger.debug("goToLogin , after " + after);
		handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_GOTO_LOGIN),after);
	}

	private void goToMain() {
		long after = Math.max(0, 2500 - (System.currentTimeMillis() - startTime));
		logger.debug("gotoMainActivity , after " + after);
		handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_GOTO_MAIN),after);
	}

	private void showSplash() {
		// 获取启动页数据
		final AppConfig appConfig = SettingManager.getInstance().getAppConfig();
		String splashUrl = appConfig.getSplashUrl();
		logger.debug("splashUrl = " + splashUrl);
		if (!TextUtils.isEmpty(splashUrl)) {
			// The cached picture is looked up under pictureDir plus the URL's hashCode; if no file
			// exists there, the layout's own background stays.
			String splashPic = AppEnvironment.pictureDir + splashUrl.hashCode();
			File file = new File(splashPic);
			if (file.exists()) {
				long start = appConfig.getSplashStart();
				long end = appConfig.getSplashEnd();
				long now = System.currentTimeMillis();

				logger.debug("start = " + start + "now = " + now + "   end = " + end);
				logger.debug("now > start = " + (now > start));
				logger.debug("now < end = " + (now < end));
				// Both bounds are exclusive and compared with the current time in milliseconds, so
				// the picture is not yet shown at the exact start instant.
				if (now > start && now < end) {
					try {
                        Glide.with(LoadingActivity.this).load(splashPic).into(backImage);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 处理广告信息
	 */
	private void initAd() {
		// Skipped when the sub-channel is "0". An id with no constant resolves to NONE, whose "0"
		// cannot equal a sub-channel that is not "0", so no badge is drawn.
		if (!ChannelType.NONE.channelId.equals(ChannelConfig.subChannel)) {
			ChannelType channelType = ChannelType.fromChannelId(ChannelConfig.subChannel);
			boolean match = isChannelMatch(channelType.channelId);
			if (match) {
				if (channelType.adRenderer != null) {
					channelType.adRenderer.render(this, (ImageView) findViewById(R.id.ad));
				}

			}
		}
	}

	/**
	 * True only when channel, sub-channel and the given id are one value. For example, channel and
	 * sub-channel both "90016" give CHANNEL_BAIDU its badge, while channel "90016" with
	 * sub-channel "90025" draws none.
	 */
	private boolean isChannelMatch(String subChannel) {
		boolean match = false;
		String channel = ChannelConfig.channel;
		String channelId = ChannelConfig.subChannel;

		if (channel != null && channel.equals(channelId) && channel.equals(subChannel)) {
			match = true;
		}
		return match;
	}
}
