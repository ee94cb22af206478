/*
 * Data holder for pushStream and pushCode strings, the int cdnType and redirect values, a
 * wsAddress string and a nested ActorInfoBean. It has getters and setters only and no defaults, so
 * the strings and actorInfo stay null and the ints stay 0 until set.
 */
package com.galmeto.bang.framework.bean;

public class PushStreamAddressBean extends BaseBean {
	private String pushStream;
	private String pushCode;
	private int cdnType;
	private int redirect;
	private String wsAddress;

	private ActorInfoBean actorInfo;

	public String getPushStream() {
		return pushStream;
	}

	public void setPushStream(String pushStream) {
		this.pushStream = pushStream;
	}

	public String getPushCode() {
		return pushCode;
	}

	public void setPushCode(String pushCode) {
		this.pushCode = pushCode;
	}

	public int getCdnType() {
		return cdnType;
	}

	public void setCdnType(int cdnType) {
		this.cdnType = cdnType;
	}

	public int getRedirect() {
		return redirect;
	}

	public void setRedirect(int redirect) {
		this.redirect = redirect;
	}

	public String getWsAddress() {
		return wsAddress;
	}

	public void setWsAddress(String wsAddress) {
		this.wsAddress = wsAddress;
	}

	public ActorInfoBean getActorInfo() {
		return actorInfo;
	}

	public void setActorInfo(ActorInfoBean actorInfo) {
		this.actorInfo = actorInfo;
	}
}
