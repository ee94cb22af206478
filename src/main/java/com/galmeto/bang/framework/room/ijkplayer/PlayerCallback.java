package com.galmeto.bang.framework.room.ijkplayer;

import com.galmeto.bang.framework.bean.ActorInfoBean;

/**
 * 播放器需要Activity提供或Activity需要知道的信息或事件。
 * <br>
 * 请求Http接口时，请求开始调用{@link #onRequestStart()}，请求失败调用{@link #onRequestError(int)}。
 */
public interface PlayerCallback {

    /**
     * 请求开始
     */
    void onRequestStart();

    void onStopRequested();

    /**
     * 请求失败
     * @param code 错误码
     */
    void onRequestError(int code);

    /**
     * 获取到播放地址后是否开始播放
     */
    boolean shouldStartVideo();


    void onStreamStatus(int status);

    /**
     * 返回主播信息
     */
    void onActorInfo(ActorInfoBean actorInfo);

    /**
     * 返回连接地址
     */
    void onWsAddress(String wsAddress);

    /**
     * 房间就绪
     */
    void onRoomReady();

    /**
     * 释放
     */
    void onRelease();





}
