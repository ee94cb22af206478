/*
 * Activity that shows one recorded video with danmaku. It reads a video id, poster URL and start
 * offset from the launching intent and finishes at once if no valid id is found. Otherwise it
 * builds a portrait controller and a landscape controller that share the VideoSurface, the danmaku
 * view and one RoomPopup. loadVideo takes the detail bean from the intent and posts message 1,
 * which fills in the views, activates the controller matching the current orientation and starts
 * playback. Message 3 reposts itself every 3 seconds and hides the control bars unless a touch
 * arrived since the last tick.
 */
package com.galmeto.bang.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.bean.ActorInfoBean;
import com.galmeto.bang.framework.bean.PlaybackVideoDetailBean;
import com.galmeto.bang.framework.bean.VideoChatInfoBean;
import com.galmeto.bang.framework.ui.activity.ActionCallback;
import com.galmeto.bang.framework.ui.activity.BaseActivity;
import com.galmeto.bang.framework.ui.view.popup.RoomPopup;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.LoadingDialog;
import com.galmeto.bang.room.vert.ActorInfoView;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

public class PersonalVideo extends BaseActivity {

	private org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(PersonalVideo.class);

	private TextView idTextView;

	private TextView userCountView;

	/**
	 * Any non-negative id means a video is loaded; the activity exits instead of running with -1.
	 */
	private int mode = 0;

	// when its value is not negative, play video by videoId
	private long videoId = -1;
	
	private String posterUrl;

	/**
	 * Set on each ACTION_DOWN and cleared by the next message-3 tick, so bars hide 3 to 6 seconds
	 * after the last touch.
	 */
	private boolean touchPending = false;

	private boolean landscape = false;

	private List<VideoChatInfoBean> barrages = new ArrayList<VideoChatInfoBean>();

	private PlaybackVideoDetailBean videoDetail;

	private View rootView;

	private RelativeLayout coverRoot;

	private PlaybackController portraitController;

	private PlaybackControlView landscapeController;

	private DanmuController danmakuController;

	/**
	 * Whichever controller setLandscape activated last; it receives surface clicks, and when it is
	 * the landscape one, back returns to portrait.
	 */
	private BasePlaybackView currentController;

	/**
	 * Start offset in milliseconds taken from the data URI, handed to VideoSurface, which seeks
	 * there once the player is prepared.
	 */
	private int playStart;

	private VideoSurface videoSurface;

	private RoomPopup roomPopup;

	private ActorInfoView actorInfoView;

	private LoadingDialog loadingDialog;

	private RelativeLayout topBar;

	public interface KeyboardListener {

		void onKeyboardHide();
	}

	/**
	 * Bound to the looper of the thread that creates the activity, so posted messages run after
	 * onCreate returns and never during it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// load video
			case 1:
				if (videoDetail != null) {

					// Queued behind this message, so the barrage sync runs after the rest of the
					// views have been filled in.
					sendEmptyMessage(2);

					if (idTextView != null) {
						idTextView.setText("棒ID:" + videoDetail.getActorId());
					}

					if (portraitController != null) {
						portraitController.setVideoDetail(videoDetail);
					}

					if (landscapeController != null) {
						landscapeController.setVideoDetail(videoDetail);
					}

					danmakuController.loadDanmu((int) videoDetail.getActorId());

					if (actorInfoView != null) {

						ActorInfoBean actorBean = new ActorInfoBean();

						actorBean.setActorId(videoDetail.getActorId());
						actorBean.setNickname(videoDetail.getNickName());
						actorBean.setPortrait(videoDetail.getPortrait());

						actorInfoView.updateActor(actorBean);
					}

					// Orientations other than landscape or portrait leave the active controller as
					// it was.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						setLandscape(true);

					} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						setLandscape(false);
					}

					// The play URL is the file URL and the file name joined directly, with no
					// separator added.
					if (videoDetail.getFileUrl() != null && videoDetail.getFileName() != null) {
						playUrl(videoDetail.getFileUrl() + videoDetail.getFileName());
					}

					userCountView.setText(videoDetail.getViewCount() + "");
				}
				
				break;

			/*
			 * danmaku
			 */
			case 2:

				if (!barrages.isEmpty()) {
				}

				syncBarrage();

				break;

			// hide the control bars if there was no touch in the last 3s
			case 3:

				// Rescheduled before anything else, so the hide loop keeps running until onDestroy
				// removes all messages.
				handler.sendEmptyMessageDelayed(3, 3000);

				if (!touchPending) {

					if (landscape) {
						landscapeController.hideBottomBar();
					} else {
						portraitController.hideControlBar();
					}

					hideTopBar();
				} else {
					// A touch in this window only uses up the flag; the bars hide on a later tick
					// that sees no new touch, e.g. touch at 1s, tick at 3s clears the flag, tick
					// at 6s hides.
					touchPending = false;
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logger.debug(">>onCreate");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.kk_personalvideo);

		// Also records posterUrl and playStart as side effects, so it must run before initViews
		// and loadVideo read them.
		videoId = parseVideoId(getIntent());

		if (videoId < 0) {
			exitPage();

		} else {
			// When the keyboard hides, the shared RoomPopup is dismissed. roomPopup stays null
			// until initViews runs below, hence the null check.
			showKeyboardPopup(findViewById(R.id.root), new ActionCallback() {
				@Override
				public void onProgress(int progress) {
					logger.debug("onKeyboardShown ");
				}

				@Override
				public void onComplete() {
					logger.debug("onKeyboardHide ");
					if (roomPopup != null) {
						roomPopup.dismiss();
					}
				}
			});

			// initViews must come before loadVideo, which uses the controllers and the surface it
			// creates.
			initViews();

			loadVideo();

			// Starts the 3-second auto-hide loop handled as message 3.
			handler.sendEmptyMessageDelayed(3, 3000);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		long videoId = parseVideoId(intent);

		// The same id arriving again does nothing, so playback of the current video is not
		// restarted.
		if (videoId < 0) {
			exitPage();
		} else if (this.videoId != videoId) {

			if (videoSurface != null) {
				// The old playback is stopped before the new id is loaded.
				videoSurface.stop();
			}

			this.videoId = videoId;
			loadVideo();

			showLoading();
		}
	}

	private void exitPage() {
		finish();
	}

	private long parseVideoId(Intent intent) {

		long videoId = -1;

		if (intent != null) {

			// An intent without posterUrl leaves the earlier value in place.
			if (intent.hasExtra("posterUrl")) {
				posterUrl = intent.getStringExtra("posterUrl");
			}

			// An explicit videoId extra wins over the data URI, and playStart is then left
			// unchanged.
			if (intent.hasExtra("videoId")) {
				videoId = intent.getLongExtra("videoId", 0);

			} else {

				Uri uri = intent.getData();

				if (uri != null) {
					// Both query values are parsed as int; a missing or non-numeric value throws
					// and is caught. With only videoId=42 present, 42 is kept because the
					// playStart parse fails after the assignment.
					try {
						videoId = Integer.parseInt(uri.getQueryParameter("videoId"));
						playStart = Integer.parseInt(uri.getQueryParameter("playStart"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return videoId;
	}

	private void initViews() {

		rootView = findViewById(R.id.root);
		videoSurface = (VideoSurface) findViewById(R.id.surface);
		idTextView = (TextView) findViewById(R.id.idtextview);
		userCountView = (TextView) findViewById(R.id.user_count);
		topBar = (RelativeLayout) findViewById(R.id.top_bar);

		videoSurface.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (currentController != null) {
					currentController.onSurfaceClick();
				}
			}
		});

		coverRoot = (RelativeLayout) findViewById(R.id.cover_root);

		coverRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentController != null) {
					currentController.onSurfaceClick();
				}
			}
		});

		DanmakuView danmakuView = (DanmakuView) findViewById(R.id.danmaku);

		// One danmaku controller and one danmaku view are shared by both playback controllers.
		danmakuController = new DanmuController(this, danmakuView);

		portraitController = new PlaybackController(this, videoSurface, danmakuView, videoId);
		landscapeController = new PlaybackControlView(this, videoSurface, danmakuView);

		// Both controllers get every player and surface callback, active or not.
		videoSurface.addCallback(portraitController);
		videoSurface.addCallback(landscapeController);

		// danmaku controller
		portraitController.setDanmakuController(danmakuController);
		landscapeController.setDanmakuController(danmakuController);

		roomPopup = new RoomPopup(findViewById(R.id.root));

		portraitController.setRoomPopup(roomPopup);
		landscapeController.setRoomPopup(roomPopup);

		actorInfoView = (ActorInfoView) findViewById(R.id.info_layout);
		actorInfoView.setVisibility(View.VISIBLE);

		showLoading();

		checkPoster();
	}

	public RelativeLayout getCoverRoot() {
		return coverRoot;
	}

	private void checkPoster() {

		if (posterUrl == null) {
		}
	}

	public void playUrl(String url) {

		if (!TextUtils.isEmpty(url) && videoSurface != null) {

			videoSurface.setSourceUrl(url);
			videoSurface.prepare();

			showLoading();
		}
	}

	public void showLoading() {
		// Created once and reused; back can cancel it, but a touch outside cannot.
		if(loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setMessage(getString(R.string.kk_loading));
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(true);
		}
		loadingDialog.show();
	}

	public void hideLoading() {
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void loadVideo() {

		// 弱网提示
		int netType = CommonUtil.getNetworkType(this);

		// A network type of 0 shows the network-error toast and closes the page before any detail
		// is read.
		if (netType == 0) {
			CommonUtil.showToastRes(this, R.string.kk_playback_net_err_str);
			this.finish();

		} else {

			// load video detail infomation
			videoDetail = (PlaybackVideoDetailBean) getIntent().getSerializableExtra("videoDetail");
			// Handled on a later pass of the message queue rather than inline.
			Message msg = handler.obtainMessage();
			msg.what = 1;

			handler.sendMessage(msg);

			portraitController.setPosterUrl(posterUrl);
			landscapeController.setPosterUrl(posterUrl);

			// Must be set before the prepare started by message 1 completes, since VideoSurface
			// seeks in onPrepared.
			videoSurface.setPlayStart(playStart);
		}

	}

	private void syncBarrage() {

		if (barrages.size() < videoDetail.getBarrageCount()) {

			if (videoDetail.getBarrageCount() == 0) {

			}

		}
	}

	private void setLandscape(boolean flag) {

		// The outgoing controller is deactivated before the incoming one is activated.
		if (flag) {
			landscape = true;

			portraitController.deactivate();

			landscapeController.activate();
			currentController = landscapeController;

		} else {
			landscape = false;

			landscapeController.deactivate();

			portraitController.activate();
			currentController = portraitController;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		logger.debug(">>onResume");

		// Both controllers are paused and resumed together, whichever one is active.
		portraitController.onResume();
		landscapeController.onResume();

		// danmaku controller
		danmakuController.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		logger.debug(">>onPause");

		portraitController.onPause();
		landscapeController.onPause();

		// danmaku controller
		danmakuController.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		logger.debug(">>onDestroy");

		// The loading dialog is dismissed so it is not left showing on a window that is going
		// away.
		hideLoading();

		// Null checks cover the case where onCreate finished early and initViews never ran.
		if (portraitController != null) {
			portraitController.onDestroy();
		}

		if (landscapeController != null) {
			landscapeController.onDestroy();
		}

		if (danmakuController != null) {
			danmakuController.release();
		}

		if (videoSurface != null) {
			videoSurface.release();
		}

		if (roomPopup != null) {
			roomPopup.dismiss();
		}

		// Removes the self-repeating message 3 and any pending load or barrage message.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBackPressed() {

		if (currentController == landscapeController) {
			// Landscape is left by forcing portrait; onConfigurationChanged then swaps the active
			// controller.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		logger.debug("onConfigurationChanged : " + newConfig);

		// Reads the current resources configuration instead of newConfig to choose the controller.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setLandscape(true);

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setLandscape(false);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			touchPending = true;

			// Controllers are null when onCreate exited early, and the top bar is only touched
			// when they exist.
			if (portraitController != null && landscapeController != null) {

				if (landscape) {
					landscapeController.showBottomBar();
				} else {
					portraitController.showControlBar();
				}

				showTopBar();
			}

			boolean result = super.dispatchTouchEvent(event);
			logger.info("dispatchTouchEvent: " + result);
			return result;
		default:
			break;
		}

		return super.dispatchTouchEvent(event);
	}

	public void showTopBar() {

		// isShown guards keep a visible bar from replaying its entry animation; the hide path
		// likewise sets GONE before starting the exit animation.
		if (!topBar.isShown()) {

			Animation a = AnimationUtils.loadAnimation(this, R.anim.bang_top_in);

			topBar.setVisibility(View.VISIBLE);
			topBar.startAnimation(a);
		}
	}

	public void hideTopBar() {

		if (topBar.isShown()) {

			Animation a = AnimationUtils.loadAnimation(this, R.anim.bang_top_out);

			topBar.setVisibility(View.GONE);
			topBar.startAnimation(a);
		}
	}
}
