/*
 * Holds a videoCount and a VideoInfo list that starts empty rather than null, so a parse that
 * never sets it leaves an empty list. VideoInfo exposes only getters, so its title, duration,
 * coverUrl and viewCount can be filled only by reflection, such as Gson's field-based parsing.
 */
package com.galmeto.bang.framework.bean;

import java.util.ArrayList;
import java.util.List;

public class VideoListBean extends BaseBean {

	private int videoCount;
	private List<VideoInfo> videoInfoList = new ArrayList<>();

	public int getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}

	public List<VideoInfo> getVideoInfoList() {
		return videoInfoList;
	}

	public void setVideoInfoList(List<VideoInfo> videoInfoList) {
		this.videoInfoList = videoInfoList;
	}

	public static class VideoInfo {

		private String title;
		private int duration;
		private String coverUrl;
		private int viewCount;

		public String getTitle() {
			return title;
		}

		public int getDuration() {
			return duration;
		}

		public String getCoverUrl() {
			return coverUrl;
		}

		public int getViewCount() {
			return viewCount;
		}
	}
}
