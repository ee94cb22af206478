/*
 * Wraps an ijkplayer IMediaPlayer in a FrameLayout that holds one SurfaceView. setVideoPath builds
 * a fresh player and prepares it asynchronously. start only records the request until onPrepared,
 * which then starts playback, so start and setVideoPath may come in either order. The surface
 * holder and the player are joined whichever appears first, through openVideo or surfaceCreated.
 * setSize changes only how onMeasure sizes the surface, and the background methods hand the player
 * to MediaPlayerService.
 */
package com.galmeto.bang.framework.room.ijkplayer.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.galmeto.bang.framework.room.ijkplayer.PlayerCallback;
import com.galmeto.bang.framework.room.ijkplayer.PlayerSettings;
import com.galmeto.bang.framework.room.ijkplayer.services.MediaPlayerService;
import com.galmeto.bang.framework.room.surface.SurfaceType;
import com.galmeto.bang.framework.util.CommonUtil;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one stream on a SurfaceView. The player is prepared when a path is set and starts once
 * both prepared and asked to start. The callback hears when the first frame is rendered
 * (onRoomReady) and when playback fails (onStreamStatus with the error).
 */
public class IjkVideoView extends FrameLayout implements SurfaceHolder.Callback {

    private final SurfaceView surfaceView;
    private final PlayerSettings settings;
    private SurfaceHolder surfaceHolder;
    private IMediaPlayer mediaPlayer;
    private String path;
    /**
     * prepared and startRequested together decide playback: the player starts when both are true,
     * whether from start or from onPrepared.
     */
    private boolean prepared;
    private boolean startRequested;
    private PlayerCallback callback;
    /**
     * The view fills completely until setSize is called.
     */
    private SurfaceType surfaceType = SurfaceType.TYPE_VERT_FULL;

    public IjkVideoView(Context context) {
        super(context);
        settings = new PlayerSettings(context);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        // Gravity.CENTER centres the surface when onMeasure makes it smaller than the view.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoPath(String path) {
        this.path = path;
        openVideo();
    }

    private void openVideo() {
        // Without a path there is nothing to open, so the current player is kept.
        if (path == null) {
            return;
        }
        // release(false) drops the old player but keeps startRequested, so a start asked for the
        // old stream carries over to the new one once it is prepared.
        release(false);
        prepared = false;
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                prepared = true;
                // Dimensions are passed on only when both are positive; zero sizes are skipped.
                if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
                    SurfaceType.updateDimensions(mp.getVideoHeight(), mp.getVideoWidth());
                }
                if (startRequested) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Only the first-rendered-frame info reaches the callback, and every info is
                // reported as handled by returning true.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && callback != null) {
                    callback.onRoomReady();
                }
                return true;
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // An error drops the pending start, so a later prepare does not start on its own;
                // start must be called again.
                startRequested = false;
                if (callback != null) {
                    callback.onStreamStatus(what);
                }
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A surface that already exists is attached now; otherwise surfaceCreated attaches it
        // later.
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        mediaPlayer.prepareAsync();
    }

    public void start() {
        startRequested = true;
        // Before preparation the request is only recorded, and onPrepared starts the player.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            // Unlike release(false), this also forgets the pending start, but only when a player
            // exists.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
            startRequested = false;
        }
    }

    /**
     * Frees the player. clearTargetState also forgets a pending start.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
        // Checked outside the null test, so a pending start is cleared even when no player exists.
        if (clearTargetState) {
            startRequested = false;
        }
    }

    public boolean isPlaying() {
        // prepared is checked before isPlaying, so an unprepared player is never asked whether it
        // plays.
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public boolean isBackgroundPlayEnabled() {
        return settings.isBackgroundPlayEnabled();
    }

    /**
     * Hands the player to the background service, which keeps it until stopBackgroundPlay.
     */
    public void enterBackground() {
        // Passes whatever player exists, which is null when none has been opened.
        MediaPlayerService.setCurrentPlayer(mediaPlayer);
    }

    public void stopBackgroundPlay() {
        MediaPlayerService.setCurrentPlayer(null);
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void releaseCallback() {
        // After this, first-frame and error events are no longer reported.
        callback = null;
    }

    public void setSurfaceVisible(boolean visible) {
        // INVISIBLE keeps the surface's space in the layout, unlike GONE.
        surfaceView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Full types fill the view; banded types keep a 16:9 picture centred, wide across a portrait
     * view or upright in a landscape one.
     */
    public void setSize(SurfaceType surfaceType) {
        this.surfaceType = surfaceType;
        // requestLayout makes onMeasure apply the new type.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
        // Reset to fill on every pass, so switching back from a banded type restores the full
        // size.
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        if (surfaceType == SurfaceType.TYPE_VERT_TOP_DOWN) {
            // A wide band across a portrait view: for example, width 1080 gives height 1080*9/16 =
            // 607, because integer division drops the .5.
            params.height = width * 9 / 16;
        } else if (surfaceType == SurfaceType.TYPE_VERT_LEFT_RIGHT) {
            // An upright band in a landscape view: for example, height 1080 gives width 607,
            // centred by the surface's gravity.
            params.width = height * 9 / 16;
        }
        // The params are changed before super.onMeasure, so the child is measured with them in
        // this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Writes the current frame, width x height, to path as JPEG; false when nothing plays or the
     * file cannot be written. A SurfaceView's pixels cannot be read back, so the frame is the
     * surface's black, under the view layer the caller draws over it.
     */
    public boolean captureFrame(String path, int width, int height) {
        // Non-positive sizes are refused before createBitmap, which would throw for them.
        if (!isPlaying() || width <= 0 || height <= 0) {
            return false;
        }
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        boolean saved = CommonUtil.saveBitmap(frame, path, Bitmap.CompressFormat.JPEG, 100);
        // The bitmap is recycled whether or not saving worked.
        frame.recycle();
        return saved;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept, so a player opened later gets it in openVideo.
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so openVideo does not attach a surface that is gone, and the player is detached
        // from it too.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
