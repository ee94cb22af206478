/*
 * Carries the banner entries of a reply: each has an image URL, the link it opens and a title. The
 * list starts as an empty ArrayList, so a bean whose list is never set still yields an empty list.
 */
package com.galmeto.bang.framework.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of getBangTypes (80010004): the home banners.
 */
public class BannerBean extends BaseBean {
	private List<ActivityListBean> activityList = new ArrayList<>();

	public List<ActivityListBean> getActivityList() {
		return activityList;
	}

	public static class ActivityListBean {
		private String imgURL;
		private String activityURL;
		private String activityTitle;

		public String getImgURL() {
			return imgURL;
		}

		public String getActivityURL() {
			return activityURL;
		}

		public String getActivityTitle() {
			return activityTitle;
		}
	}
}
