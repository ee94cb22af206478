/*
 * Holds a list of activity entries typed as plain Object, so callers must cast or inspect each
 * element themselves.
 */
package com.galmeto.bang.framework.bean;

import java.util.List;

public class GetActivityListBean extends BaseBean {
	private List<Object> activityList;

	public List<Object> getActivityList() {
		return activityList;
	}

	public void setActivityList(List<Object> activityList) {
		this.activityList = activityList;
	}
}
