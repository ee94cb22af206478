// Stand-in for the native push engine's parameters (libpushengine, com.galmeto.engine.push): plain data.
package com.galmeto.engine.push;

public class PushParam {

	private int encodeType;
	private int pushMode;
	private int audioBitRate;
	private int audioChannel;
	private int audioSampleRate;
	private int videoBitRate;
	private int crf;
	private int videoFormat;
	private int videoFrameRate;
	private int previewWidth;
	private int previewHeight;
	private int videoWidth;
	private int videoHeight;
	private int videoRotate;
	private int profile;
	private boolean dynamicRate;
	private int logFlag;

	public void setEncodeType(int encodeType) {
		this.encodeType = encodeType;
	}

	public int getPushMode() {
		return pushMode;
	}

	public void setPushMode(int pushMode) {
		this.pushMode = pushMode;
	}

	public void setAudioBitRate(int audioBitRate) {
		this.audioBitRate = audioBitRate;
	}

	public void setAudioChannel(int audioChannel) {
		this.audioChannel = audioChannel;
	}

	public void setAudioSampleRate(int audioSampleRate) {
		this.audioSampleRate = audioSampleRate;
	}

	public void setVideoBitRate(int videoBitRate) {
		this.videoBitRate = videoBitRate;
	}

	public void setCrf(int crf) {
		this.crf = crf;
	}

	public void setVideoFormat(int videoFormat) {
		this.videoFormat = videoFormat;
	}

	public void setVideoFrameRate(int videoFrameRate) {
		this.videoFrameRate = videoFrameRate;
	}

	public void setPreviewWidth(int previewWidth) {
		this.previewWidth = previewWidth;
	}

	public void setPreviewHeight(int previewHeight) {
		this.previewHeight = previewHeight;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public void setVideoRotate(int videoRotate) {
		this.videoRotate = videoRotate;
	}

	public void setProfile(int profile) {
		this.profile = profile;
	}

	public void setDynamicRate(boolean dynamicRate) {
		this.dynamicRate = dynamicRate;
	}

	public void setLogFlag(int logFlag) {
		this.logFlag = logFlag;
	}
}
