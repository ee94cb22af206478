/*
 * Holds a total, a refresh time, an image prefix and a RoomBean list that starts empty rather than
 * null; produce merges a later response into this instance.
 */
package com.galmeto.bang.framework.bean;

import java.util.ArrayList;
import java.util.List;

public class HotRoomListBean extends BaseBean {
	private int roomTotal;
	private int refreshTime;
	private String imagePrefix;
	private List<RoomBean> roomList = new ArrayList<>();

	/**
	 * Overwrites the three scalar fields with res's values but appends res's rooms to the list
	 * already held, then returns this for chaining. For example, 20 rooms held plus a 20-room res
	 * gives 40. res.getRoomList() must not be null, since ArrayList.addAll throws on null.
	 */
	public HotRoomListBean produce(HotRoomListBean res) {
		this.roomTotal = res.roomTotal;
		this.refreshTime = res.refreshTime;
		this.imagePrefix = res.imagePrefix;
		this.roomList.addAll(res.getRoomList());
		return this;
	}

	public int getRoomTotal() {
		return roomTotal;
	}

	public void setRoomTotal(int roomTotal) {
		this.roomTotal = roomTotal;
	}

	public int getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(int refreshTime) {
		this.refreshTime = refreshTime;
	}

	public String getImagePrefix() {
		return imagePrefix;
	}

	public void setImagePrefix(String imagePrefix) {
		this.imagePrefix = imagePrefix;
	}

	public List<RoomBean> getRoomList() {
		return roomList;
	}

	public void setRoomList(List<RoomBean> roomList) {
		this.roomList = roomList;
	}

	@Override
	public String toString() {
		return "HotRoomListBean{" +
				"roomTotal=" + roomTotal +
				", refreshTime=" + refreshTime +
				", imagePrefix='" + imagePrefix + '\'' +
				", roomList=" + roomList +
				'}';
	}
}
