/*
 * Holds the latest version's int code, name, description, two URL strings and an int status, plus
 * the inherited TagCode. The three public constants 1, 2 and 3 are named for suggested, forced and
 * other updates. Nothing in this class compares latestVersionStatus with them, so that comparison
 * is up to callers.
 */
package com.galmeto.bang.framework.bean;

public class UpgradeInfoBean extends BaseBean {
	public static final int UPDATE_FLAG_SUGGEST = 1;
	public static final int UPDATE_FLAG_FORCE = 2;
	public static final int UPDATE_FLAG_ELSE = 3;

	private int latestVersionCode;
	private String latestVersionName;
	private String latestVersionDesc;
	private String latestVersionURL;
	private String latestVersionSubURL;
	/**
	 * Plain int with no range check: any value, including one outside 1 to 3, is stored as given.
	 */
	private int latestVersionStatus;

	public int getLatestVersionCode() {
		return latestVersionCode;
	}

	public void setLatestVersionCode(int latestVersionCode) {
		this.latestVersionCode = latestVersionCode;
	}

	public String getLatestVersionName() {
		return latestVersionName;
	}

	public void setLatestVersionName(String latestVersionName) {
		this.latestVersionName = latestVersionName;
	}

	public String getLatestVersionDesc() {
		return latestVersionDesc;
	}

	public void setLatestVersionDesc(String latestVersionDesc) {
		this.latestVersionDesc = latestVersionDesc;
	}

	public String getLatestVersionURL() {
		return latestVersionURL;
	}

	public void setLatestVersionURL(String latestVersionURL) {
		this.latestVersionURL = latestVersionURL;
	}

	public String getLatestVersionSubURL() {
		return latestVersionSubURL;
	}

	public void setLatestVersionSubURL(String latestVersionSubURL) {
		this.latestVersionSubURL = latestVersionSubURL;
	}

	public int getLatestVersionStatus() {
		return latestVersionStatus;
	}

	public void setLatestVersionStatus(int latestVersionStatus) {
		this.latestVersionStatus = latestVersionStatus;
	}
}
