/*
 * Carries a room's preview stream data: a main address, three bitrate variants, an HLS address,
 * int flags for auto mode and redirect, and two CDN provider fields. It has only getters and
 * setters, with no logic of its own.
 */
package com.galmeto.bang.framework.room.bean;

import com.galmeto.bang.framework.bean.BaseBean;

public class RoomPreviewUrlBean extends BaseBean {

	// 地址
	private String liveStream;
	// 5码率流地址
	private String liveStream_5;
	// 7码率流地址
	private String liveStream_7;
	// 10码率流地址
	private String liveStream_10;
	// 是否自动模式
	private int isAuto;
	// 是否重定向
	private int redirect;
	// hls视频流地址
	private String hls;

	// CDN供应商
	private int cdnType;

	//CDN供应商
	private int cdn_type;


	public String getLiveStream() {
		return liveStream;
	}

	public void setLiveStream(String liveStream) {
		this.liveStream = liveStream;
	}

	public String getLiveStream_5() {
		return liveStream_5;
	}

	public void setLiveStream_5(String liveStream_5) {
		this.liveStream_5 = liveStream_5;
	}

	public String getLiveStream_7() {
		return liveStream_7;
	}

	public void setLiveStream_7(String liveStream_7) {
		this.liveStream_7 = liveStream_7;
	}

	public String getLiveStream_10() {
		return liveStream_10;
	}

	public void setLiveStream_10(String liveStream_10) {
		this.liveStream_10 = liveStream_10;
	}

	/**
	 * isAuto and redirect are plain ints, not booleans, and nothing in this class interprets their
	 * values.
	 */
	public int getIsAuto() {
		return isAuto;
	}

	public void setIsAuto(int isAuto) {
		this.isAuto = isAuto;
	}

	public int getRedirect() {
		return redirect;
	}

	public void setRedirect(int redirect) {
		this.redirect = redirect;
	}

	public String getHls() {
		return hls;
	}

	public void setHls(String hls) {
		this.hls = hls;
	}

	/**
	 * cdnType and cdn_type are separate fields with separate accessors, and nothing here copies
	 * one into the other, so reading one tells nothing about the other.
	 */
	public int getCdnType() {
		return cdnType;
	}

	public void setCdnType(int cdnType) {
		this.cdnType = cdnType;
	}

	public int getCdn_type() {
		return cdn_type;
	}

	public void setCdn_type(int cdn_type) {
		this.cdn_type = cdn_type;
	}
}
