/*
 * Data holder for an activeCode string and an int deviceId, plus the inherited TagCode; it has
 * getters and setters only.
 */
package com.galmeto.bang.framework.bean;

public class DeviceInfoBean extends BaseBean {

	private String activeCode;
	private int deviceId;

	public String getActiveCode() {
		return activeCode;
	}

	public void setActiveCode(String activeCode) {
		this.activeCode = activeCode;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
}
