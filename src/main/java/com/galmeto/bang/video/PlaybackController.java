/*
 * Binds the playback screen's control bar to a VideoSurface player and a DanmuController overlay.
 * The constructor sizes the surface and runs initViews(), which wires play/pause, close, seek,
 * share, rotate and comment entry. Share and comment entry require a login token and a RoomPopup
 * from setRoomPopup(); sharing also requires setVideoDetail(). Player and surface callbacks start
 * or stop a refresh loop on handler, where each refreshMsg updates the seek bar and time text,
 * forwards the position to danmuController.updateTime() and, while playing, posts itself again
 * after 100 ms. setDanmakuController() must be called before play or seek is used, because those
 * paths call danmuController without a null check.
 */
package com.galmeto.bang.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.PlaybackVideoDetailBean;
import com.galmeto.bang.framework.room.surface.SurfaceType;
import com.galmeto.bang.framework.share.content.ShareContent;
import com.galmeto.bang.framework.ui.view.popup.RoomPopup;
import com.galmeto.bang.framework.ui.view.popup.SharePopup;
import com.galmeto.bang.framework.util.CommonUtil;
import com.stats.event.StatsAgent;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaybackController extends BasePlaybackView  {
    private Logger logger = LoggerFactory.getLogger(PlaybackController.class);


    // 刷新当前进度和时间
    private final int refreshMsg = 0x10;
    /**
     * Posted from onError() so that stopPlayback() and the toast run through handler rather than
     * inside the player callback.
     */
    private final int errorMsg = 0x11;
    // 播放完成后，下次刷新时将弹幕重置到开头
    private boolean restartPending = false;


    private VideoSurface videoSurface;
    private DanmuController danmuController;
    private RoomPopup popupHost;

    private DanmakuView danmakuView;

    private View controlBarView;
    private ImageView playIcon;
    private ImageView closeButton;
    private SeekBar seekBar;
    private TextView durationText;
    private ImageView flipIcon;
    private ImageView danmuSendIcon;
    private ImageView shareIcon;
    private RelativeLayout controlBarLayout;
    private DanmuInputPopup danmuInputPopup;

    private PersonalVideo.KeyboardListener loginListener;
    /**
     * Static, so it is shared by all instances and overwritten with the screen height by each
     * constructor; the local of the same name in onPrepared() shadows it.
     */
    private static int videoHeight = 0;

    private PlaybackVideoDetailBean videoDetail;
    private long playbackId;

    /**
     * Sets the surface height to the full display height in pixels (for example 1920 on a
     * 1080x1920 portrait screen). The surface must carry RelativeLayout.LayoutParams or the cast
     * throws. initViews() needs the activity's layout already set, since it uses findViewById().
     */
    PlaybackController(Activity activity, VideoSurface videoSurface, DanmakuView danmakuView, long playbackId) {
        super(activity);
        this.videoSurface = videoSurface;
        this.danmakuView = danmakuView;
        this.playbackId = playbackId;
        videoHeight = activity.getResources().getDisplayMetrics().heightPixels;
        logger.info("video_height = " + videoHeight);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
        lp.height = videoHeight;
        videoSurface.setLayoutParams(lp);
        initViews();

    }

    private void initViews() {
        logger.debug(">> initViews");

        controlBarView = activity.findViewById(R.id.v_control_bar);
        playIcon = (ImageView) activity.findViewById(R.id.v_play_icon);
        closeButton = (ImageView) activity.findViewById(R.id.close_btn);
        seekBar = (SeekBar) activity.findViewById(R.id.v_video_seek);
        durationText = (TextView) activity.findViewById(R.id.v_video_dur);
        flipIcon = (ImageView) activity.findViewById(R.id.v_turn_icon);
        danmuSendIcon = (ImageView) activity.findViewById(R.id.v_danmu_send);
        shareIcon = (ImageView) activity.findViewById(R.id.kk_v_share_icon);
        // Same id as controlBarView, so both fields refer to one view: show() and hide() toggle it
        // instantly, while showControlBar() and hideControlBar() animate it.
        controlBarLayout = (RelativeLayout) activity.findViewById(R.id.v_control_bar);

        // Stays disabled until start() succeeds or onPrepared() sets the maximum to the duration,
        // so the user cannot drag before the progress range is in milliseconds.
        seekBar.setEnabled(false);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsAgent.onEvent(activity, "playback_close");
                activity.finish();
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops the refresh loop and hides the overlay. Starting enables seeking,
                // begins a refresh loop if none is queued and shows the overlay. If start() fails
                // while the player is Idle, the activity, which must be a PersonalVideo, is asked
                // to play the file URL joined to the file name.
                if (videoSurface.isPlaying()) {
                    if (videoSurface.pause()) {
                        StatsAgent.onEvent(activity, "playback_stop");
                        playIcon.setImageResource(R.drawable.kk_video_v_play);
                        handler.removeMessages(refreshMsg);
                        danmuController.hide();
                    }
                } else {
                    //判断当前播放器是否为准备状态
                    logger.debug("playBtn onClick, player state : " + videoSurface.getState());
                    if (videoSurface.start()) {
                        seekBar.setEnabled(true);
                        playIcon.setImageResource(R.drawable.kk_video_v_pause);
                        //显示进度
                        if (!handler.hasMessages(refreshMsg)) {
                            Message msg = handler.obtainMessage(refreshMsg);
                            handler.sendMessage(msg);
                        }
                        danmuController.show();
                    } else if (videoSurface.getState() == VideoSurface.PlayerState.Idle) {
                        if (null != videoDetail && null != videoDetail.getFileUrl() && videoDetail.getFileName() != null) {
                            ((PersonalVideo)activity).playUrl(videoDetail.getFileUrl() + videoDetail.getFileName());
                        }
                    }
                }

            }
        });
        //添加video seekbar change listner
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                logger.debug(">> onStopTrackingTouch");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                logger.debug(">> onStartTrackingTouch");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The refresh loop's own setProgress() calls arrive here with fromUser false; only
                // drags seek. Progress is in milliseconds, so dragging to 30000 seeks both the
                // video and the overlay to 30 s.
                if (fromUser) {
                    videoSurface.seekTo(progress);
                    danmuController.seekTo(progress);

                }
            }
        });
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no login token (null or empty), nothing is shared and loginListener, if
                // set, is notified instead.
                if (TextUtils.isEmpty(SettingManager.getInstance().getLoginResult().getToken())) {
                    if (loginListener != null) {
                        loginListener.onKeyboardHide();
                    }
                } else {
                    StatsAgent.onEvent(activity, "playback_share");
                    // Nothing happens until both setRoomPopup and setVideoDetail have been called.
                    if (null != popupHost && null != videoDetail) {
                        ShareContent shareContent = new ShareContent();
                        shareContent.setType(1);
                        shareContent.setId(videoDetail.getActorId());
                        shareContent.setSource(videoDetail.getVideoTheme());
                        shareContent.setChannel(videoDetail.getNickName());
                        shareContent.setImageUrl(videoDetail.getPosterUrl());

                        SharePopup sharePopup = new SharePopup(activity, shareContent, false);
                        // Cancelling the share panel dismisses the host pop-up that shows it.
                        sharePopup.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupHost.dismiss();
                            }
                        });
                        popupHost.setContent(sharePopup);
                        popupHost.showAtGravity(Gravity.BOTTOM);
                    }
                }
            }
        });

        flipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsAgent.onEvent(activity, "playback_flip");
                // The flip icon is visible only when the detail's screen type is 1; see
                // setVideoDetail().
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        danmuSendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.debug("danmuChatBtn onClick ,");
                if (TextUtils.isEmpty(SettingManager.getInstance().getLoginResult().getToken())) {
                    if (loginListener != null) {
                        loginListener.onKeyboardHide();
                    }
                    return;
                }
                if (popupHost != null) {
                    // The input pop-up is created once and reused, so an unsent draft in its
                    // pendingText survives between openings.
                    if (danmuInputPopup == null) {
                        danmuInputPopup = new DanmuInputPopup(activity);
                        danmuInputPopup.setListener(new DanmuInputPopup.OnTextSendListener() {
                            @Override
                            public void onTextSend(String msg) {
                                logger.debug("onTxtSend : " + msg);
                                // The host is dismissed only when a detail is set, the text is
                                // non-empty and playback has moved past position 0; otherwise the
                                // pop-up stays open.
                                if (videoDetail != null
                                        && !TextUtils.isEmpty(msg)
                                        &&videoSurface.getCurrentPosition() > 0) {
                                    popupHost.dismiss();
                                    StatsAgent.onEvent(activity, "playback_talk");
                                }
                            }
                        });

                    }
                    popupHost.setContent(danmuInputPopup);
                    // ADJUST_RESIZE resizes the window for the keyboard, and INPUT_METHOD_NEEDED
                    // lets the pop-up work with the keyboard, so the text field is not covered.
                    popupHost.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    popupHost.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    popupHost.showAtGravity(Gravity.BOTTOM);

                }
            }
        });

        resetProgress();
    }

    /**
     * The field is assigned before the null check, so passing null leaves it null and then throws.
     * Screen type 1 shows the flip icon; any other value hides it.
     */
    public void setVideoDetail(PlaybackVideoDetailBean videoDetail) {
        this.videoDetail = videoDetail;
        if (null == videoDetail)
            throw new NullPointerException(" VideoNode info can't be null ");
        if (videoDetail.getScreenType() == 1) {
            flipIcon.setVisibility(View.VISIBLE);
        } else {
            flipIcon.setVisibility(View.GONE);
        }
    }

    public void setDanmakuController(DanmuController danmuController) {
        this.danmuController = danmuController;
    }


    private void resetProgress() {
        logger.debug(">> init");
        seekBar.setProgress(0);
    }


    /**
     * handle messages,update progress bar and time text
     */
    private Handler handler = new Handler() {
        // Runs on the thread that constructed the controller. An Idle player skips the whole
        // update and posts nothing, which ends the loop. Only a playing player re-posts, so
        // pausing ends the loop too, and start, seek, show and prepare restart it. restartPending
        // is consumed by the first refresh after completion.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshMsg:
                    logger.debug("MSG_REFRESH_CUR_POS , surface.getState() = " + videoSurface.getState());
                    if (videoSurface.getState() != VideoSurface.PlayerState.Idle) {
                        int currentTime = videoSurface.getCurrentPosition();

                        if (restartPending) {
                            danmuController.seekTo(0);
                        }
                        restartPending = false;

                        // The raw position goes to the seek bar, which limits it to its maximum.
                        // Only the text and the overlay get the clamped value: for example 125400
                        // of 300000 ms shows "02:05/05:00".
                        seekBar.setProgress(currentTime);
                        if (currentTime > videoSurface.getDuration()) {
                            currentTime = videoSurface.getDuration();
                        }
                        durationText.setText(formatTime(currentTime) + "/" + formatTime(videoSurface.getDuration()));
                        if (videoSurface.isPlaying()) {
                            sendEmptyMessageDelayed(refreshMsg, 100);
                        }
                        if (null != danmuController) {
                            danmuController.updateTime(currentTime);
                        }
                    }
                    break;
                case errorMsg:
                    stopPlayback();
                    CommonUtil.showToastRes(activity, R.string.kk_playback_net_err_str);
                    break;
            }
        }
    };


    public void onResume() {
        logger.debug(">> onResume");
    }

    public void onPause() {
        logger.debug(">> onPause");
    }

    /**
     * Stops and releases the player first, then drops queued refresh and error messages so none of
     * them runs against a released player.
     */
    public void onDestroy() {
        logger.debug(">> onDestroy");
        if (null != videoSurface) {
            videoSurface.stop();
            videoSurface.release();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS so the status bar returns and the layout
     * stays inside the system bars. The refresh loop restarts only if the player is already
     * playing.
     */
    public void show() {
        logger.debug(">> show ");

        videoSurface.setStreamType(SurfaceType.pickType(false, 10,
                videoDetail != null ? videoDetail.getScreenType() : 2));

        WindowManager.LayoutParams params = activity.getWindow()
                .getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(params);
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        if (videoSurface.isPlaying()) {
            if (!handler.hasMessages(refreshMsg)) {
                Message msg = handler.obtainMessage(refreshMsg);
                handler.sendMessage(msg);
            }
            playIcon.setImageResource(R.drawable.kk_video_v_pause);
        } else {
            playIcon.setImageResource(R.drawable.kk_video_v_play);
        }

        controlBarView.setVisibility(View.VISIBLE);
        // The overlay's visibility is only logged here; it is not changed.
        boolean show = (danmakuView.getVisibility() == View.VISIBLE);
        logger.debug("danmuSurface.isShown() : " + show);
    }

    public void hide() {
        logger.debug(">> hide ");
        controlBarView.setVisibility(View.GONE);
        // Removes every queued message, including a pending errorMsg, so progress stops updating
        // while the bar is hidden.
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * The result of start() is not checked; the pause icon and a refresh loop are set either way.
     */
    public void resumePlayback() {
        videoSurface.start();
        playIcon.setImageResource(R.drawable.kk_video_v_pause);
        //显示进度
        if (!handler.hasMessages(refreshMsg)) {
            Message msg = handler.obtainMessage(refreshMsg);
            handler.sendMessage(msg);
        }
    }

    public void pausePlayback() {
        handler.removeMessages(refreshMsg);
        videoSurface.pause();
        playIcon.setImageResource(R.drawable.kk_video_v_play);
    }
    /**
     * The refresh loop is removed before the reset, so no queued refresh reads position or
     * duration from the reset player.
     */
    public void stopPlayback() {
        handler.removeMessages(refreshMsg);
        videoSurface.reset();

        playIcon.setImageResource(R.drawable.kk_video_v_play);
    }

    /**
     * The video is rewound at once, but the overlay is rewound by the next refresh through
     * restartPending. Seeking stays disabled until play succeeds again or the player is prepared
     * again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        logger.debug(">> onCompletion ");
        restartPending = true;
        playIcon.setImageResource(R.drawable.kk_video_v_play);
        //设置进度
        seekBar.setProgress(0);

        seekBar.setEnabled(false);
        videoSurface.seekTo(0);
        handler.removeMessages(refreshMsg);
        durationText.setText(formatTime(0) + "/" + formatTime(videoSurface.getDuration()));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        logger.debug(">> onError : " + what + " , " + extra);
        // Returning false tells MediaPlayer the error was not handled here.
        handler.sendEmptyMessage(errorMsg);
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Every info code is only logged; returning false marks it as not handled.
        logger.debug(">> onInfo : " + what + " , " + extra);
        switch (what) {
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                logger.debug("Meida Info, Media info UNKNOWN" + extra);
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                logger.debug("Meida Info, Media info video track lagging" + extra);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                logger.debug("*********************MEDIA_INFO_BUFFERING_START");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                logger.debug("*********************MEDIA_INFO_BUFFERING_END");
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                logger.debug("Meida Info, Media infoBad Interleaving" + extra);
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                logger.debug("Meida Info, Media info not Sekkable" + extra);
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                logger.debug("Meida Info, Media info metadata update" + extra);
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                logger.debug("Meida Info, Media info RENDERING START " + extra);
                break;
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        logger.debug(">> onPrepared ");
        int duration = videoSurface.getDuration();
        logger.debug("duration = " + duration);
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        // Dimensions are forwarded only when both are positive, and updateDimensions() receives
        // height before width.
        if (videoWidth > 0 && videoHeight > 0) {
            SurfaceType.updateDimensions(videoHeight, videoWidth);
        }
        videoSurface.setVideoSize(videoWidth, videoHeight);

        // The maximum is the duration in milliseconds, so progress, seek targets and overlay
        // positions all share that unit.
        seekBar.setMax(duration);
        seekBar.setEnabled(true);
        resumePlayback();

        if (null != activity) {//隐藏菊花
            ((PersonalVideo)activity).hideLoading();
        }

        // resumePlayback() has usually queued a refresh already; the hasMessages() check keeps
        // this from starting a second loop.
        if (shouldAutoPlay() && !handler.hasMessages(refreshMsg)) {
            Message msg = handler.obtainMessage(refreshMsg);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        logger.debug(">> onSeekComplete ");
        // Skipped when the player is Completed, so the rewind done in onCompletion() does not
        // restart the refresh loop or switch the icon back to pause.
        if (videoSurface.getState() != VideoSurface.PlayerState.Completed) {
            playIcon.setImageResource(R.drawable.kk_video_v_pause);
            //显示进度
            if (!handler.hasMessages(refreshMsg)) {
                Message msg = handler.obtainMessage(refreshMsg);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        logger.debug(">> onVideoSizeChanged : " + width + " , " + height);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        logger.debug(">> onBufferingUpdate : " + percent);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        logger.debug(">> surfaceCreated ");
        // Only a Paused player resumes, which matches the pause done in surfaceDestroyed() when
        // the surface goes away.
        if (videoSurface != null && videoSurface.getState() == VideoSurface.PlayerState.Paused) {
            resumePlayback();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        logger.debug(">> surfaceChanged : " + width + " , " + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        logger.debug(">> surfaceDestroyed ");
        // Pausing also stops the refresh loop; the play icon is set even when nothing was playing.
        if (videoSurface != null && videoSurface.isPlaying()) {
            pausePlayback();
        }
        playIcon.setImageResource(R.drawable.kk_video_v_play);
    }

    @Override
    public void onSurfaceClick() {
        logger.debug("onSurfaceClick , surface.getState : " + videoSurface.getState());
    }




    public void setRoomPopup(RoomPopup popupHost) {
        this.popupHost = popupHost;
    }


    public void showControlBar() {
        // isShown() is false if any ancestor is hidden, so the bar is also animated in when a
        // parent was hidden.
        if (controlBarLayout.isShown()) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bang_bottom_in);
        controlBarLayout.setVisibility(View.VISIBLE);
        controlBarLayout.startAnimation(animation);
    }

    public void hideControlBar() {
        // If the bar is already hidden or detached, it returns without starting the exit
        // animation.
        if (!controlBarLayout.isShown()) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bang_bottom_out);
        controlBarLayout.setVisibility(View.GONE);
        controlBarLayout.startAnimation(animation);
    }

}
