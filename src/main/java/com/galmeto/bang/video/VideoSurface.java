/*
 * SurfaceView that owns one MediaPlayer, follows its state in a PlayerState value and sizes itself
 * with an AspectMeasurer. Callers set a source URL, call prepare, and drive start, pause, seekTo,
 * stop, reset and release; each returns false rather than throwing when the player refuses. Every
 * MediaPlayer and SurfaceHolder callback first updates the local state and then goes, in
 * registration order, to each BasePlaybackView added through addCallback. After preparing, the
 * player jumps to the configured start offset, and a finished seek resumes playback unless the
 * video had completed.
 */
package com.galmeto.bang.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galmeto.bang.framework.room.surface.SurfaceType;

import java.io.IOException;
import java.util.ArrayList;

public class VideoSurface extends SurfaceView implements MediaPlayer.OnBufferingUpdateListener, 
	MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, 
	MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback{
	
	/**
	 * Kept here alongside the player because MediaPlayer itself does not report its state;
	 * isPlaying and start read this value only.
	 */
	public static enum PlayerState{

		Idle, Preparing, Prepared, Playing, Paused, Stop, Completed, Error, End
	}
	
	/**
	 * Indexed by setStreamType and the aspectType default; its order must match the indexes used
	 * there.
	 */
	private static final int[] aspectRatios = new int[] {
			/** 拉伸方式使视频充满容器，拉伸的视频显示不足的部分 */
			AspectMeasurer.AR_ASPECT_FIT_PARENT,
		    /** 裁剪方式使视频充满容器，超出部分被裁减*/
			AspectMeasurer.AR_ASPECT_CROP,
			/** 自适应 */
			AspectMeasurer.AR_ASPECT_WRAP_CONTENT, 
			/** 填充整个显示区,(变形)*/
			AspectMeasurer.AR_MATCH_PARENT, 
			/** 16:9 */
			AspectMeasurer.AR_16_9_FIT_PARENT, 
			/** 4:3 */
			AspectMeasurer.AR_4_3_FIT_PARENT, 
	};
	
	private org.slf4j.Logger logger;

	private MediaPlayer mediaPlayer;

	private SurfaceHolder surfaceHolder;

	private ArrayList<BasePlaybackView> callbacks;

	private String sourceUrl;
	
	private boolean surfaceReady = false;
	
	private int duration;
	
	private int playStart;
	
	private AspectMeasurer aspectHelper;
	
	/**
	 * Index 1, so crop mode is used until setStreamType picks another.
	 */
	private int aspectType = aspectRatios[1];
	
	private PlayerState playerState = PlayerState.Idle;

	public VideoSurface(Context context, AttributeSet attrs) {
		super(context, attrs);

		logger = org.slf4j.LoggerFactory.getLogger(VideoSurface.class);

		callbacks = new ArrayList<BasePlaybackView>();

		// The layout editor's preview skips player creation.
		if(isInEditMode()) return;
		initPlayer();
	}

	private void initPlayer() {
		
		aspectHelper = new AspectMeasurer(this);

		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		
		// Older platforms need push-buffer surfaces for MediaPlayer to draw into them.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		
		setAspectRatio(aspectType);

		// create mediaplayer instance
		mediaPlayer = new MediaPlayer();

		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		
		mediaPlayer.setScreenOnWhilePlaying(true);
		
	}
	
	public void setPlayStart(int ms) {
		playStart = ms;
	}
	
	public void setSourceUrl(String url) {

		logger.debug("setSourceUrl " + url);

		sourceUrl = url;

		// set the play source
		try {
			// MediaPlayer accepts a data source only in its Idle state; otherwise the
			// IllegalStateException is caught and logged while sourceUrl is still recorded.
			mediaPlayer.setDataSource(sourceUrl);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();

		} catch (SecurityException e) {
			e.printStackTrace();

		} catch (IllegalStateException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public PlayerState getState() {
		
		return playerState;
	}

	public boolean start() {

		boolean result = true;

		// Only Paused, Completed or Prepared may start; any other state returns false without
		// calling the player.
		if (playerState == PlayerState.Paused || playerState == PlayerState.Completed || playerState == PlayerState.Prepared) {
			try {
				mediaPlayer.start();
				playerState = PlayerState.Playing;

				logger.debug("start ok");
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}

		} else {
			result = false;
		}

		if (!result) {
			logger.debug("start failed");
		}

		return result;
	}

	public int getDuration() {
		return duration;
	}

	public boolean seekTo(int msec) {

		boolean result = true;

		try {
			logger.debug("seekTo " + msec);

			// The state is not changed here; onSeekComplete later moves it to Playing, so a seek
			// while Paused also resumes playback.
			mediaPlayer.seekTo(msec);

			logger.debug("seekTo ok");

		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}
		 
		if (!result) {
			logger.debug("seekTo failed");
		}
		
		return result;
	}

	public boolean isPlaying() {
		
		return playerState == PlayerState.Playing;
	}

	public boolean pause() {

		boolean result = true;

		try {
			mediaPlayer.pause();
			playerState = PlayerState.Paused;
			
			logger.debug("pause ok");

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		if (!result) {
			logger.debug("pause failed");
		}

		return result;
	}

	public boolean prepare() {

		boolean result = true;

		try {
			// Asynchronous: the state stays Preparing until onPrepared or onError arrives.
			mediaPlayer.prepareAsync();
			playerState = PlayerState.Preparing;
			
			logger.debug("prepare ok");

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		if (!result) {
			logger.debug("prepare failed");
		}

		return result;
	}
	
	public boolean stop() {
		
		boolean result = true;
		
		// Stopping during Preparing is refused and reports false.
		if(playerState == PlayerState.Preparing) {
			return false;
		} else {

			try {
				mediaPlayer.stop();
				playerState = PlayerState.Stop;
				
				logger.debug("stop ok");

			} catch (Exception e) {
				e.printStackTrace();

				result = false;
			}
		}

		if (!result) {
			logger.debug("stop failed");
		}
		
		return result;
	}
	
	public boolean release() {
		logger.debug(" >> release ");
		// After release, the player instance is not replaced in this class.
		mediaPlayer.release();
		playerState = PlayerState.End;

		return false;
	}
	
	public boolean reset() {
		
		boolean result = true;
		
		try {
			// Back to Idle, the only state in which setSourceUrl can take a new source.
			mediaPlayer.reset();
			
			playerState = PlayerState.Idle;

			logger.debug("reset ok");

		} catch (Exception e) {
			e.printStackTrace();

			result = false;
		}
		
		if (!result) {
			logger.debug("reset failed");
		}
		 
		return result;
	}
	
	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}
	
	public void addCallback(BasePlaybackView callback) {
		callbacks.add(callback);
	}
	
	public void setStreamType(SurfaceType type) {
		
		// Full-screen vertical streams get crop, the other listed types get fit, and any other
		// type keeps the current mode before it is reapplied.
		if(type.equals(SurfaceType.TYPE_VERT_FULL)) {
			aspectType = aspectRatios[1];

		} else if(type.equals(SurfaceType.TYPE_VERT_TOP_DOWN) || type.equals(SurfaceType.TYPE_HORI)) {
			aspectType = aspectRatios[0];

		}else if(type.equals(SurfaceType.TYPE_VERT_LEFT_RIGHT)) {
			aspectType = aspectRatios[0];

		}
		
		setAspectRatio(aspectType);
	}
	
	public void setVideoSize(int width, int height) {

		// Zero or negative sizes are ignored, so the measurer keeps the last valid video size.
		if (width > 0 && height > 0) {
			aspectHelper.setVideoSize(width, height);
			getHolder().setFixedSize(width, height);

			// Forces onMeasure to recompute the view size for the new dimensions.
			requestLayout();
		}
	}
	
	public void setAspectRatio(int resizemode) {
		
		aspectHelper.setAspectMode(resizemode);
		requestLayout();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		aspectHelper.measure(widthMeasureSpec, heightMeasureSpec);

		// The size comes entirely from AspectMeasurer, so the parent's specs are only inputs to
		// its rules.
		setMeasuredDimension(aspectHelper.getMeasuredWidth(), aspectHelper.getMeasuredHeight());
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		logger.debug(">>>surfaceCreated , url = " + sourceUrl);

		surfaceHolder = holder;

		logger.debug("state = " + playerState);

		// The player can only render once the surface exists, so the display is attached here.
		mediaPlayer.setDisplay(surfaceHolder);

		surfaceReady = true;

		for (BasePlaybackView callback : callbacks) {
			callback.surfaceCreated(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
		logger.debug(">>>surfaceChanged : " + width + " x " + height);

		for (BasePlaybackView callback : callbacks) {
			callback.surfaceChanged(holder, format, width, height);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		logger.debug(">>>surfaceDestroyed ");
		
		// The flag clears, but the display stays set on the player.
		surfaceReady = false;

		for (BasePlaybackView callback : callbacks) {
			callback.surfaceDestroyed(holder);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

		for (BasePlaybackView callback : callbacks) {
			callback.onBufferingUpdate(mp, percent);
		}
	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		
		logger.debug(">>>onVideoSizeChanged : " + width + " x " + height);

		for (BasePlaybackView callback : callbacks) {
			callback.onVideoSizeChanged(mp, width, height);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		logger.debug(">>>onSeekComplete ");

		// A seek after completion does not restart playback by itself.
		if (playerState != PlayerState.Completed) {
			mp.start();
			playerState = PlayerState.Playing;
		}
		
		for (BasePlaybackView callback : callbacks) {
			callback.onSeekComplete(mp);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		logger.debug(">>>onPrepared ");

		playerState = PlayerState.Prepared;
		
		duration = mp.getDuration();

		// Listeners see the Prepared state and the duration before the start-offset seek is
		// issued.
		for (BasePlaybackView callback : callbacks) {
			callback.onPrepared(mp);
		}
		
		if(playStart > 0) {
			seekTo(playStart);
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		logger.debug(">>>onInfo : " + what + " , " + extra);

		for (BasePlaybackView callback : callbacks) {
			callback.onInfo(mp, what, extra);
		}
		
		// Returning false leaves the info event marked as not handled.
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		logger.debug(">>>onError : " + what + " , " + extra);

		playerState = PlayerState.Error;

		for (BasePlaybackView callback : callbacks) {
			callback.onError(mp, what, extra);
		}
		
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		logger.debug(">>>onCompletion ");

		playerState = PlayerState.Completed;

		for (BasePlaybackView callback : callbacks) {
			callback.onCompletion(mp);
		}
	}
}
