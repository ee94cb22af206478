/*
 * One page of users from a reply, together with the image prefix their portraits go with. append
 * merges a later page into one accumulating bean, so paging builds a single growing list.
 */
package com.galmeto.bang.framework.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a user list (fans or follows).
 */
public class FansBean extends BaseBean {
	private String imagePrefix;
	private List<UserListBean> userList = new ArrayList<>();

	/**
	 * Takes res's prefix and appends its users to this bean's list. Returns this.
	 */
	public FansBean append(FansBean res) {
		// The newer page's prefix replaces the old one, so every user in the merged list is read
		// against the last page's prefix.
		this.imagePrefix = res.imagePrefix;
		// res keeps its own list; both beans now hold the same UserListBean objects, not the same
		// list.
		this.userList.addAll(res.getUserList());
		return this;
	}

	public String getImagePrefix() {
		return imagePrefix;
	}

	public List<UserListBean> getUserList() {
		return userList;
	}

	public static class UserListBean {
		private long userId;
		private String nickname;
		private String portrait;
		private int liveType;
		private int screenType;

		public long getUserId() {
			return userId;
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
