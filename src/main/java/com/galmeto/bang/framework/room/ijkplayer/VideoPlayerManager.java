/*
 * Process-wide singleton that drives one IjkVideoView for a live room. init must run first to load
 * the native player libraries, and attachVideoView and setCallback supply the view and callback
 * that later calls act on. prepareRoom records the room id and requests room detail; the response
 * is reported to the callback and, if the callback agrees, playback is posted to the handler.
 * release stops playback and clears the url, and destroy also drops the callback.
 */
package com.galmeto.bang.framework.room.ijkplayer;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.galmeto.bang.framework.api.ErrorCodes;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.room.bean.RoomSocketBean;
import com.galmeto.bang.framework.room.ijkplayer.widget.media.IjkVideoView;
import com.galmeto.bang.framework.room.surface.SurfaceType;

import retrofit2.Response;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayerManager {

    private static VideoPlayerManager instance;

    SurfaceType surfaceSize;

    private VideoPlayerManager() {
    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static VideoPlayerManager getInstance() {
        if (instance == null) {
            synchronized (VideoPlayerManager.class) {
                if (instance == null) {
                    instance = new VideoPlayerManager();
                }
            }

        }
        return instance;
    }

    /******************************************************以下是业务********************************************************************/

    private IjkVideoView videoView;

    private Context context;
    private String url;

    private org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(getClass().getSimpleName());
    private PlayerCallback callback;
    /**
     * Id of the room last passed to prepareRoom; responses for any other id are ignored.
     */
    private long roomId = 0l;
    /**
     * Bound to the looper of the thread that first builds the instance; all view work below is
     * posted here.
     */
    private Handler handler = new Handler();

    public void init(Context context) {
        this.context = context;


        // Loads the native player libraries and begins profiling; release ends the profile with
        // native_profileEnd.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    Object lock = new Object();


    /**
     * 请求初始化房间，调用该方法将开始请求直播地址。
     */
    public void prepareRoom(long roomId) {
        log.debug("requestInit " + roomId);
        // Clearing the old url means startVideoIfUrlReady plays nothing from the previous room
        // while the new request is pending.
        url = null;
        this.roomId = roomId;
        // onRequestStart fires only if a callback was set before this call.
        requestRoomInfo(roomId);
    }


    /**
     * 连接 videoView，房间变化时先释放当前播放
     */
    public void attachVideoView(IjkVideoView videoView, long roomId) {
        // A different room id stops playback and clears url before the view is stored; this method
        // does not change roomId, and a null view keeps the previous one.
        if (this.roomId != roomId) {
            release();
        }
        if (videoView != null) {
            this.videoView = videoView;
        }
    }

    public boolean isPlaying() {
        if (videoView == null)
            return false;
        return videoView.isPlaying();
    }

    public void setSurfaceSize(SurfaceType surfaceSize) {
        this.surfaceSize = surfaceSize;
        // Applied at once only to a view already attached; a view attached later does not get this
        // size from here.
        if (videoView != null) {
            videoView.setSize(this.surfaceSize);
        }
    }

    /**
     * 设置播放器回调
     */
    public void setCallback(PlayerCallback callback) {
        this.callback = callback;

        // Like the size, a view attached after this call is not given the callback by this method.
        if (videoView != null) {
            videoView.setCallback(callback);
        }
    }

    /**
     * 释放回调
     */
    private void releaseCallback() {
        callback = null;
        if (videoView != null) {
            videoView.releaseCallback();
        }
    }


    /**
     * 停止
     */
    public void stopVideo() {
        log.debug("stopVideo");
        if (videoView != null) {
            // Runs later on the handler's thread, on the view attached at post time.
            final IjkVideoView view = videoView;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.stopPlayback();
                    view.release(true);
                    view.stopBackgroundPlay();
                }
            });
        }
    }


    /**
     * 退回后台
     */
    private void enterBackground() {
        log.debug("enterBackground");
        if (videoView != null) {
            videoView.enterBackground();
        }
    }

    /**
     * 停止播放并清空播放地址
     */
    public void release() {
        // After this, startVideoIfUrlReady does nothing until a new successful response for the
        // current room stores a url.
        url = null;
        stopVideo();
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * 停止播放并释放回调
     */
    public synchronized void destroy() {
        // Playback is stopped while the callback is still set, and only then is the callback
        // cleared.
        release();
        releaseCallback();
    }

    /**
     * 不支持后台播放时停止播放，否则进入后台状态
     */
    public void handleBackgroundState() {
        // The view and its background setting are read when the task runs, not at call time;
        // stopVideo then posts a second task, so the stop happens one post later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoView != null) {
                    if (!videoView.isBackgroundPlayEnabled()) {
                        stopVideo();
                    } else {
                        enterBackground();
                    }
                }
            }
        });
    }

    /**
     * 开始播放视频
     */
    private synchronized void startVideo(final String url) {
        log.debug("===startVideo === url = " + url);
        // A null or empty url, as after release or before any successful response, posts nothing.
        if (!TextUtils.isEmpty(url)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // isPlaying returns false without a view, so the stop is skipped, and the
                        // null check below then skips the start as well.
                        if (isPlaying()) {
                            videoView.stopPlayback();
                        }
                        if (videoView != null) {
                            videoView.setSurfaceVisible(true);
                            videoView.setVideoPath(url);
                            videoView.start();
                        }
                    }
                }
            });
        }
    }

    /**
     * 使用已获取的播放地址开始播放
     */
    public void startVideoIfUrlReady() {
        log.debug("startVideoIfUrlGetted");
        // Plays the url stored by the last accepted response for the current room; null or empty
        // makes this a no-op.
        startVideo(url);
    }


    /**
     * 请求房间信息和直播地址
     */
    private void requestRoomInfo(final long roomId) {

        log.debug("==========1202 requestRoomInfo " + roomId);

        if (callback != null) {
            callback.onRequestStart();
        }

        ApiClient.enqueue(RequestBuilder.getRoomDetail(roomId), new ResultCallback<RoomSocketBean>(RoomSocketBean.class) {
            @Override
            protected void onSuccessData(Response<RawResponse> response, RoomSocketBean bean) {

                log.debug("onHttpSuccess" + response.toString());
                // With no callback set, or for a room other than the one prepared last, the
                // response is dropped and url stays as it is.
                if (callback != null && roomId == VideoPlayerManager.this.roomId) {
                    // Both HTTP success and the API result code must pass; otherwise the HTTP
                    // status goes to onRequestError, even when only the API code failed.
                    if (response.isSuccessful() && ErrorCodes.isSuccess(bean)) {
                        callback.onActorInfo(bean.getActorInfo());
                        callback.onWsAddress(bean.getWsAddress());
                        url = bean.getLiveStream();
                        // When the callback returns false, url stays stored so a later
                        // startVideoIfUrlReady can play it.
                        if (callback.shouldStartVideo()) {
                            startVideo(url);
                        }
                    } else {
                        callback.onRequestError(response.code());

                    }
                }
            }


            @Override
            protected void handleError(Throwable e, int code) {
                log.debug("onHttpFailure");
                // Failures use the same callback and room-id checks as success, so errors for an
                // older room are dropped.
                if (callback != null && roomId == VideoPlayerManager.this.roomId) {
                    callback.onRequestError(code);
                }
            }
        });

    }


    /**
     * 隐藏画面surface
     */
    public void hideSurface() {
        if (videoView != null) {
            videoView.setSurfaceVisible(false);
        }
    }


    /**
     * Writes the current video frame to path, width x height.
     */
    public boolean captureFrame(String path, int width, int height) {
        // Returns false when no view is attached; otherwise returns the view's result.
        if (videoView != null) {
            return videoView.captureFrame(path, width, height);
        }
        return false;
    }
}
