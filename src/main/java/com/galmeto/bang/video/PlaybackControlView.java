/*
 * Drives the full-screen landscape playback overlay. It inflates a layout and wires the
 * play/pause, seek, share, danmu-input and rotate controls, and a broadcast receiver keeps a
 * clock, network and battery strip current. A Handler tick reposts itself every 100 ms while the
 * video plays and advances the seek bar, the time text and the danmu controller. Every path that
 * pauses, stops, completes or loses the surface removes pending ticks. The MediaPlayer and
 * SurfaceHolder callbacks overridden from BasePlaybackView move the state along, and onDestroy
 * must run to unregister the receiver that the constructor registers.
 */
package com.galmeto.bang.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.PlaybackVideoDetailBean;
import com.galmeto.bang.framework.room.surface.SurfaceType;
import com.galmeto.bang.framework.share.content.ShareContent;
import com.galmeto.bang.framework.ui.view.popup.RoomPopup;
import com.galmeto.bang.framework.ui.view.popup.SharePopup;
import com.galmeto.bang.framework.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 视频回放控制视图
 */
public class PlaybackControlView extends BasePlaybackView {
	private org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(PlaybackControlView.class);

	private ViewGroup rootView;
	private View topBar;
	private View controlBar;

	private ImageView shareIcon;
	private ImageView playIcon;
	private SeekBar seekBar;
	private TextView durationText;
	private ImageView danmuChatIcon;
	private ImageView turnIcon;
	private LinearLayout bottomBar;

	private TextView timeText;
	private ImageView wifiIcon;
	private TextView batteryPercent;
	private ImageView batteryIcon;
	private ImageView batteryLevelIcon;
	private BroadcastReceiver statusReceiver;

	/**
	 * Becomes true once rootView has been added to the activity's cover root, so show() adds it
	 * only once; adding a view that already has a parent would throw.
	 */
	boolean attached;

	private VideoSurface videoSurface;
	private DanmakuView danmakuView;

	private PersonalVideo.KeyboardListener loginListener;
	private DanmuInputPopup danmuInput;

	/**
	 * Callers check hasMessages before posting this code, so a second tick loop is not started
	 * beside one already queued.
	 */
	private final int msgProgress = 32;
	/**
	 * Posted from onError so that stopPlayback and the toast run through the handler rather than
	 * inside the player callback.
	 */
	private final int msgNetError = 33;
	/**
	 * Set by onCompletion and consumed by the next progress tick.
	 */
	private boolean completed = false;

	PlaybackControlView(Activity activity, VideoSurface videoSurface,
			DanmakuView danmakuView) {
		super(activity);
		this.videoSurface = videoSurface;
		this.danmakuView = danmakuView;
		initView();
	}

	/**
	 * Null until setVideoDetail is called; sharing, reloading from Idle and danmu sending all
	 * check it before use.
	 */
	private PlaybackVideoDetailBean videoDetail;

	/** 视频信息 */
	public void setVideoDetail(PlaybackVideoDetailBean videoDetail) {
		this.videoDetail = videoDetail;

		// The rotate button stays hidden until video details arrive.
		turnIcon.setVisibility(View.VISIBLE);
	}

	private DanmuController danmuController;

	public void setDanmakuController(DanmuController danmuController) {
		this.danmuController = danmuController;
	}

	/**
	 * Created without an explicit Looper, so it binds to the looper of the thread that constructs
	 * this view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgProgress:
				// Uses the same units as the seek bar maximum, which onPrepared sets from
				// MediaPlayer.getDuration.
				int curPos = videoSurface.getCurrentPosition();

				seekBar.setProgress(curPos);
				// completed is set only by onCompletion, so the first progress tick after a replay
				// rewinds the danmu controller to 0. Clearing the flag right after makes that
				// rewind happen once per completion.
				if (completed) {
					// 重播弹幕
					danmuController.seekTo(0);
				}
				completed = false;

				// The clamp applies only to the text and the danmu controller. The seek bar has
				// already received the raw position.
				if (curPos > videoSurface.getDuration()) {
					curPos = videoSurface.getDuration();
				}
				durationText.setText(formatTime(curPos) + "/"
						+ formatTime(videoSurface.getDuration()));

				// The tick reposts only while playing, so a pause or finish ends the loop by
				// itself, and every start path must post a fresh message.
				if (videoSurface.isPlaying()) {
					// 播放中
					// 刷新进度条
					sendEmptyMessageDelayed(msgProgress, 100);
				}

				// 通知弹幕控制器
				if (danmuController != null) {
					danmuController.updateTime(curPos);
				}

				break;
			case msgNetError:
				// Resets the surface and stops the tick; a later play tap then finds the player
				// Idle and reloads the URL.
				stopPlayback();

				CommonUtil.showToastRes(activity,
						R.string.kk_playback_net_err_str);

				break;
			}
		}
	};

	/**
	 * Runs from the constructor, so every view field below is non-null for the rest of the
	 * object's life. The layout is inflated with a null parent; show() supplies MATCH_PARENT
	 * params when it attaches the view.
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		rootView = (ViewGroup) LayoutInflater.from(activity).inflate(
				R.layout.kk_personalvideo_lan, null);

		topBar = rootView.findViewById(R.id.l_topbar);
		controlBar = rootView.findViewById(R.id.lan_control_bar);
		shareIcon = (ImageView) rootView.findViewById(R.id.kk_l_share_icon);

		playIcon = (ImageView) rootView.findViewById(R.id.l_play_icon);
		seekBar = (SeekBar) rootView.findViewById(R.id.l_video_seek);
		durationText = (TextView) rootView.findViewById(R.id.l_video_dur);
		danmuChatIcon = (ImageView) rootView.findViewById(R.id.l_danmu_chat_icon);
		turnIcon = (ImageView) rootView.findViewById(R.id.l_turn_icon);
		// Uses the same id as controlBar, so both fields refer to one view, and
		// showBottomBar/hideBottomBar animate the bar that show() makes visible.
		bottomBar = (LinearLayout) rootView.findViewById(R.id.lan_control_bar);

		timeText = (TextView) rootView
				.findViewById(R.id.room_top_status_bar_hd_time);
		wifiIcon = (ImageView) rootView
				.findViewById(R.id.room_top_status_bar_hd_wifi);
		batteryPercent = (TextView) rootView
				.findViewById(R.id.room_top_status_bar_hd_percent);
		batteryIcon = (ImageView) rootView
				.findViewById(R.id.room_top_status_bar_hd_battery_image);
		batteryLevelIcon = (ImageView) rootView
				.findViewById(R.id.room_top_status_bar_hd_battery_image_pr);

		// Stays disabled until onPrepared or a successful start, so the user cannot seek before
		// the duration is known.
		seekBar.setEnabled(false);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The fromUser check skips the setProgress calls made by the tick and by
				// onCompletion, which would otherwise seek the player back to where it already is.
				if (fromUser) {
					// 拖动了，seek
					videoSurface.seekTo(progress);
					danmuController.seekTo(progress);
				}
			}
		});

		playIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoSurface.isPlaying()) {
					// The icon and tick change only when pause reports success. Otherwise the
					// UI keeps showing playing.
					if (videoSurface.pause()) {
						// 播放中，暂停
						com.f.a.c_2.a(activity,
								"playback_stop");
						playIcon.setImageResource(R.drawable.kk_video_v_play);
						handler.removeMessages(msgProgress);
					}
				} else {
					// start() reports success; the pause icon, the enabled seek bar, the tick and
					// the danmu layer follow only when it returns true.
					if (videoSurface.start()) {
						// 播放
						seekBar.setEnabled(true);
						playIcon.setImageResource(R.drawable.kk_video_v_pause);
						if (!handler.hasMessages(msgProgress)) {
							Message m = handler.obtainMessage(msgProgress);
							handler.sendMessage(m);
						}

						// 显示弹幕
						danmuController.show();
					} else {
						// When start fails while the player is Idle, the URL is rebuilt by plain
						// concatenation, so file URL "a/" with file name "b.mp4" becomes
						// "a/b.mp4". Any null part skips the reload.
						if (videoSurface.getState() == VideoSurface.PlayerState.Idle) {
							// 未开始播放，重新读取视频
							if (videoDetail != null
									&& videoDetail.getFileUrl() != null
									&& videoDetail.getFileName() != null) {
								((PersonalVideo) activity).playUrl(videoDetail
										.getFileUrl()
										+ videoDetail.getFileName());
							}
						}
					}
				}
			}

		});

		turnIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				com.f.a.c_2.a(activity,
						"playback_flip");

				// 竖屏
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});

		shareIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				log.debug("shareBtn click");
				// 点击了 分享
				if (TextUtils.isEmpty(SettingManager.getInstance()
						.getLoginResult().getToken())) {
					// 如果未登录
					if (loginListener != null) {
						loginListener.onKeyboardHide();
					}
					return;
				}

				com.f.a.c_2.a(activity,
						"playback_share");

				// Nothing is shown until both setRoomPopup and setVideoDetail have been called.
				// The share content takes its id from the actor id, its source from the theme, its
				// channel from the nickname and its image from the poster URL.
				if (popupManager != null && videoDetail != null) {
					ShareContent content = new ShareContent();
					content.setType(1);
					content.setId(videoDetail.getActorId());
					content.setSource(videoDetail.getVideoTheme());
					content.setChannel(videoDetail.getNickName());
					content.setImageUrl(videoDetail.getPosterUrl());
					SharePopup sharePopup = new SharePopup(activity, content,
							false);

					sharePopup.setCancelListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							popupManager.dismiss();
						}
					});

					popupManager.setContent(sharePopup);
					popupManager.showAtGravity(Gravity.BOTTOM);
				}

			}
		});

		danmuChatIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log.debug("danmuChatBtn onClick ");
				// 点击聊天
				if (TextUtils.isEmpty(SettingManager.getInstance()
						.getLoginResult().getToken())) {
					// 如果未登录
					if (loginListener != null) {
						loginListener.onKeyboardHide();
					}
					return;
				}

				if (popupManager != null) {
					// The input popup is created once, on the first logged-in tap, and reused
					// afterwards, so its send listener is attached only once.
					if (danmuInput == null) {
						danmuInput = new DanmuInputPopup(activity);
						danmuInput.setListener(new DanmuInputPopup.OnTextSendListener() {
							@Override
							public void onTextSend(String msg) {
								log.debug("onTxtSend : " + msg);

								// The popup is dismissed and the event recorded only when details
								// exist, the text is non-empty and playback has moved past
								// position 0; otherwise the popup stays open.
								if (videoDetail != null
										&& !TextUtils.isEmpty(msg)
										&& videoSurface.getCurrentPosition() > 0) {
									popupManager.dismiss();

									com.f.a.c_2.a(activity,
											"playback_talk");
								}
							}
						});
					}

					popupManager.setContent(danmuInput);
					// ADJUST_RESIZE together with INPUT_METHOD_NEEDED lets the keyboard open with
					// the popup and resize the window around it.
					popupManager
							.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					popupManager
							.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
					popupManager.showAtGravity(Gravity.BOTTOM);
				}

			}
		});

		// TIME_TICK fires only when the minute changes, so the clock and network icon are filled
		// in directly at the end of this method instead of waiting for the first broadcast.
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		statusReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_TIME_TICK)) {
					updateTime();
				} else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,
							-1);
					int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE,
							-1);
					int status = intent
							.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
					// Missing extras come back as -1 and leave percent at 0. With level 45 and
					// scale 100 the result is 45 * 100 / 100 = 45.
					int percent = 0;
					if (level >= 0 && scale > 0) {
						percent = level * 100 / scale;
					}

					updateBattery(status, percent);
				} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					updateNetworkIcon();
				}
			}

		};
		// Registered on the activity rather than on this view; onDestroy unregisters it.
		activity.registerReceiver(statusReceiver, filter);
		updateNetworkIcon();
		updateTime();

	}

	
	/**
	 * Formats the current time in 24-hour form, so 9:05 in the evening shows "21:05".
	 */
	private void updateTime() {
		Date date = new Date(System.currentTimeMillis());
		String mTime = "";
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		mTime = sdf.format(date);

		timeText.setText(mTime);
	}

	/**
	 * getNetworkType is called up to twice. A value of 1 shows the wifi drawable, 2 shows the cell
	 * drawable, and anything else hides the icon.
	 */
	private void updateNetworkIcon() {
		// 1: wifi, 2: 移动网络
		if (CommonUtil.getNetworkType(activity) == 1) {
			wifiIcon.setImageResource(R.drawable.kk_wifi_icon);
			wifiIcon.setVisibility(View.VISIBLE);
		} else if (CommonUtil.getNetworkType(activity) == 2) {
			wifiIcon.setImageResource(R.drawable.kk_cell_icon);
			wifiIcon.setVisibility(View.VISIBLE);
		} else {
			wifiIcon.setVisibility(View.GONE);
		}
	}

	private void updateBattery(int status, int percent) {
		// While charging, the level bar is hidden and a fixed battery drawable is shown. Otherwise
		// the empty-battery frame is overlaid by a bar whose width scales with the percent.
		if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
			batteryPercent.setText(percent + "%");
			batteryLevelIcon.setVisibility(View.GONE);
			batteryIcon.setImageResource(R.drawable.kk_battery_discharging);
		} else {
			batteryPercent.setText(percent + "%");
			batteryLevelIcon.setVisibility(View.VISIBLE);
			// Multiplying before dividing keeps integer precision. If dp2px returned 29 px, 50
			// percent gives 29 * 50 / 100 = 14 px.
			batteryLevelIcon.getLayoutParams().width = CommonUtil.dp2px(
					activity, 14.5f)
					* percent / 100;
			batteryIcon.setImageResource(R.drawable.kk_battery_empty);
		}
	}

	/**
	 * The lifecycle hooks only log; playback pauses through surfaceDestroyed instead.
	 */
	public void onResume() {
		log.debug(">> onResume ");

	}

	public void onPause() {
		log.debug(">> onPause ");

	}

	/**
	 * 释放
	 */
	public void onDestroy() {
		log.debug(">> onDestroy ");
		// Clearing with a null token removes both the progress ticks and any pending network-error
		// message, so neither can run after destroy.
		handler.removeCallbacksAndMessages(null);
		activity.unregisterReceiver(statusReceiver);
	}

	/**
	 * 初始显示出来 全屏
	 */
	public void show() {
		log.debug(">> show ");
		// The screen type falls back to 1 when no video details have been set yet.
		videoSurface.setStreamType(SurfaceType.pickType(true,
				2,
				videoDetail != null ? videoDetail.getScreenType() : 1));

		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// FLAG_FULLSCREEN hides the status bar, which is why this overlay draws its own time,
		// network and battery strip.
		lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		activity.getWindow().setAttributes(lp);
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		if (!attached && ((PersonalVideo) activity).getCoverRoot() != null) {
			((PersonalVideo) activity).getCoverRoot().addView(rootView,
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
			attached = true;
		}
		rootView.setVisibility(View.VISIBLE);

		// Restarts the tick when the view is shown again during playback, since hide() does not
		// stop it.
		if (videoSurface.isPlaying()) {
			if (!handler.hasMessages(msgProgress)) {
				Message m = handler.obtainMessage(msgProgress);
				handler.sendMessage(m);
			}
		}

		if (!videoSurface.isPlaying()) {
			playIcon.setImageResource(R.drawable.kk_video_v_play);
		} else {
			playIcon.setImageResource(R.drawable.kk_video_v_pause);
		}

		// 初始化要显示出来
		controlBar.setVisibility(View.VISIBLE);

	}

	/**
	 * 隐藏
	 */
	public void hide() {
		log.debug(">> hide ");
		rootView.setVisibility(View.GONE);
	}

	/**
	 * The return value of start() is ignored here; the pause icon and the tick are set in any
	 * case.
	 */
	public void startPlayback() {
		videoSurface.start();

		playIcon.setImageResource(R.drawable.kk_video_v_pause);
		if (!handler.hasMessages(msgProgress)) {
			Message m = handler.obtainMessage(msgProgress);
			handler.sendMessage(m);
		}
	}

	/**
	 * Ticks are removed before pausing so that a tick already queued does not reschedule itself
	 * against a player still reported as playing.
	 */
	public void pausePlayback() {
		handler.removeMessages(msgProgress);
		videoSurface.pause();
		playIcon.setImageResource(R.drawable.kk_video_v_play);
	}

	public void stopPlayback() {
		handler.removeMessages(msgProgress);
		videoSurface.reset();
		playIcon.setImageResource(R.drawable.kk_video_v_play);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		log.debug(">> onCompletion ");
		// The flag makes the next progress tick after a replay rewind the danmu controller to 0.
		completed = true;
		
		// 播放完毕了 表现出 停止的状态
		playIcon.setImageResource(R.drawable.kk_video_v_play);
		seekBar.setProgress(0);
		seekBar.setEnabled(false);
		// onSeekComplete checks for the Completed state, so this rewind does not flip the icon
		// back to pause or restart the tick.
		videoSurface.seekTo(0);

		handler.removeMessages(msgProgress);

		durationText.setText(formatTime(0) + "/"
				+ formatTime(videoSurface.getDuration()));
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		log.debug(">> onError : " + what + " , " + extra);
		// Returning false from a MediaPlayer error listener makes the player call onCompletion
		// next, so the completed state is reset as well.
		handler.sendEmptyMessage(msgNetError);
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		log.debug(">> onInfo : " + what + " , " + extra);
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		log.debug(">> onPrepared ");
		
		int duration = mp.getDuration();
		log.debug("duration = " + duration);
		int videoWidth = mp.getVideoWidth();
		int videoHeight = mp.getVideoHeight();

		// The surface is sized from the video's own dimensions before playback starts.
		videoSurface.setVideoSize(videoWidth, videoHeight);

		seekBar.setEnabled(true);
		// The seek bar maximum equals the duration, so progress and player position share one
		// scale.
		seekBar.setMax(duration);
		startPlayback();
		if (activity != null) {
			((PersonalVideo) activity).hideLoading();
		}

		if (!handler.hasMessages(msgProgress)) {
			Message m = handler.obtainMessage(msgProgress);
			handler.sendMessage(m);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		log.debug(">> onSeekComplete ");
		// After a seek, the pause icon is shown and the tick restarted unless playback had already
		// completed.
		if (videoSurface.getState() != VideoSurface.PlayerState.Completed) {
			playIcon.setImageResource(R.drawable.kk_video_v_pause);
			if (!handler.hasMessages(msgProgress)) {
				Message m = handler.obtainMessage(msgProgress);
				handler.sendMessage(m);
			}

		}
	}

	/** 视频大小变化 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		log.debug(">> onVideoSizeChanged ");

	}

	/** 缓冲进度变化 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		log.debug(">> surfaceCreated ");
		// Playback resumes only from Paused, the state that surfaceDestroyed leaves behind when
		// the surface goes away mid-play.
		if (videoSurface != null
				&& videoSurface.getState() == VideoSurface.PlayerState.Paused) {
			startPlayback();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		log.debug(">> surfaceChanged ");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		log.debug(">> surfaceDestroyed ");
		// The tick is removed even when the player is not playing, so no tick touches a player
		// that has no surface.
		handler.removeMessages(msgProgress);
		if (videoSurface != null && videoSurface.isPlaying()) {
			pausePlayback();
		}
		playIcon.setImageResource(R.drawable.kk_video_v_play);
	}

	@Override
	void onSurfaceClick() {
		// Taps on the surface are only logged and change no state.
		log.debug(">> onSurfaceClick : " + videoSurface.isPlaying());
	}

	/**
	 * Null until setRoomPopup; the share and danmu buttons do nothing while it is unset.
	 */
	private RoomPopup popupManager;

	public void setRoomPopup(RoomPopup popupManager) {
		this.popupManager = popupManager;
	}

	public void showBottomBar() {
		// isShown is also false when an ancestor such as rootView is GONE, so the slide-in can run
		// even if bottomBar itself is already VISIBLE.
		if (!bottomBar.isShown()) {
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bang_bottom_in);
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.startAnimation(animation);
		}
	}

	public void hideBottomBar() {
		if (bottomBar.isShown()) {
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bang_bottom_out);
			// The bar is set to GONE before the slide-out starts; the running animation still
			// draws the view while it leaves.
			bottomBar.setVisibility(View.GONE);
			bottomBar.startAnimation(animation);
		}
	}
}
