/*
 * Holds a videoCount and a list of PlaybackVideoDetailBean entries. The count is stored
 * separately, and nothing here keeps it equal to the list size; the list stays null until set.
 */
package com.galmeto.bang.framework.bean;

import java.util.List;

public class GetVideoListByUserIdBean extends BaseBean {
	private int videoCount;
	private List<PlaybackVideoDetailBean> videoInfoList;

	public int getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}

	public List<PlaybackVideoDetailBean> getVideoInfoList() {
		return videoInfoList;
	}

	public void setVideoInfoList(List<PlaybackVideoDetailBean> videoInfoList) {
		this.videoInfoList = videoInfoList;
	}
}
