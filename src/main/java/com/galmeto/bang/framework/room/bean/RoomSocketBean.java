/*
 * Result of the room detail request. VideoPlayerManager takes the live stream address as the url
 * to play, and passes the websocket address and actor info to its PlayerCallback.
 */
package com.galmeto.bang.framework.room.bean;

import com.galmeto.bang.framework.bean.ActorInfoBean;
import com.galmeto.bang.framework.bean.BaseBean;

public class RoomSocketBean extends BaseBean {
	// 地址
	private String liveStream ;
	// 是否自动模式
	private int isAuto;
	// hls视频流地址
	private String hls;
	// CDN供应商
	private int cdnType;
	// 是否重定向
	private int redirect;

	//websocket url
	private String wsAddress;
	//主播信息
	private ActorInfoBean actorInfo;



	/**
	 * VideoPlayerManager stores this value as its play url; a null or empty value makes startVideo
	 * post nothing.
	 */
	public String getLiveStream() {
		return liveStream;
	}

	public void setLiveStream(String liveStream) {
		this.liveStream = liveStream;
	}

	public int getIsAuto() {
		return isAuto;
	}

	public void setIsAuto(int isAuto) {
		this.isAuto = isAuto;
	}

	public String getHls() {
		return hls;
	}

	public void setHls(String hls) {
		this.hls = hls;
	}

	/**
	 * Not read by VideoPlayerManager, which uses only the stream address, websocket address and
	 * actor info.
	 */
	public int getCdnType() {
		return cdnType;
	}

	public void setCdnType(int cdnType) {
		this.cdnType = cdnType;
	}

	public int getRedirect() {
		return redirect;
	}

	public void setRedirect(int redirect) {
		this.redirect = redirect;
	}

	public String getWsAddress() {
		return wsAddress;
	}

	public void setWsAddress(String wsAddress) {
		this.wsAddress = wsAddress;
	}

	/**
	 * Passed unchanged to PlayerCallback.onActorInfo, even when null.
	 */
	public ActorInfoBean getActorInfo() {
		return actorInfo;
	}

	public void setActorInfo(ActorInfoBean actorInfo) {
		this.actorInfo = actorInfo;
	}
}
