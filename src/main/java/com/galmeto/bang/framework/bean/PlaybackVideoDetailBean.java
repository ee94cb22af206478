/*
 * A read-only replay record with getters only, plus one public flag the replay list changes. The
 * class is Serializable, so a record can be passed whole between components.
 */
package com.galmeto.bang.framework.bean;

import java.io.Serializable;

/**
 * One replay of an actor (videoInfoList of getActorDetail, 80020009).
 */
public class PlaybackVideoDetailBean implements Serializable {
	private long videoId;
	private long actorId;
	private String nickName;
	private String portrait;
	private String title;
	private String posterUrl;
	private long endTime;
	private int viewCount;
	private String fileUrl;
	private String fileName;
	private int screenType;
	private String videoTheme;
	private int barrageCount;
	/**
	 * Selection state of the replay list's manage mode; not part of the reply.
	 */
	public transient boolean isSelected;

	public long getVideoId() {
		return videoId;
	}

	public long getActorId() {
		return actorId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getTitle() {
		return title;
	}

	public String getPosterUrl() {
		return posterUrl;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getViewCount() {
		return viewCount;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public int getScreenType() {
		return screenType;
	}

	public String getVideoTheme() {
		return videoTheme;
	}

	public int getBarrageCount() {
		return barrageCount;
	}
}
