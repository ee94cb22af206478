/*
 * Defines the base of a playback control layer that receives every media player and surface
 * callback through the interfaces it implements. Subclasses supply show, hide, lifecycle handling
 * and the danmaku and popup hookups; activate and deactivate by default just show and hide. The
 * poster URL is shared state that subclasses can read once setPosterUrl has stored it.
 */
package com.galmeto.bang.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.galmeto.bang.framework.ui.view.popup.RoomPopup;

/**
 * A control layer of the playback screen. VideoSurface hands every player and surface event to
 * each registered view; PersonalVideo activates the one that fits the orientation.
 */
public abstract class BasePlaybackView implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

    protected Activity activity;

    /**
     * Null until setPosterUrl is called; subclasses read it directly.
     */
    protected String posterUrl;

    BasePlaybackView(Activity activity) {
        this.activity = activity;
    }

    abstract void onSurfaceClick();

    public abstract void show();

    public abstract void hide();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void setDanmakuController(DanmuController danmakuController);

    public abstract void setRoomPopup(RoomPopup roomPopup);

    /**
     * Subclasses can override these to do more than change visibility when they become the active
     * layer.
     */
    public void activate() {
        show();
    }

    public void deactivate() {
        hide();
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    /** Playback starts as soon as the player is prepared. */
    protected boolean shouldAutoPlay() {
        return true;
    }

    /**
     * Delegates to DanmuController so every layer formats times the same way.
     */
    protected String formatTime(int timeMs) {
        return DanmuController.formatTime(timeMs);
    }
}
