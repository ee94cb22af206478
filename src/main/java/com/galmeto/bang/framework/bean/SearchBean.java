/*
 * One page of search results with their image prefix. produce folds a later page into an
 * accumulating bean, so paging grows a single list.
 */
package com.galmeto.bang.framework.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of searchBang (80010002).
 */
public class SearchBean extends BaseBean {
	private String imagePrefix;
	private List<RoomListBean> roomList = new ArrayList<>();

	/**
	 * Takes res's prefix and appends its rooms to this bean's list. Returns this.
	 */
	public SearchBean produce(SearchBean res) {
		// The last page's prefix wins for every room in the merged list.
		this.imagePrefix = res.imagePrefix;
		this.roomList.addAll(res.getRoomList());
		return this;
	}

	public String getImagePrefix() {
		return imagePrefix;
	}

	public List<RoomListBean> getRoomList() {
		return roomList;
	}

	public static class RoomListBean {
		/**
		 * An int, unlike RoomBean's long room id.
		 */
		private int roomId;
		private String nickname;
		private String portrait;
		private int liveType;
		private int screenType;

		public int getRoomId() {
			return roomId;
		}

		public String getNickname() {
			return nickname;
		}

		public String getPortrait() {
			return portrait;
		}

		public int getLiveType() {
			return liveType;
		}

		public int getScreenType() {
			return screenType;
		}
	}
}
