// Stand-in for Tencent IM SDK (classic) TIMUser.
package com.tencent;

public class TIMUser {

	private String identifier;

	/**
	 * The argument is ignored here, as in setAppIdAt3rd, while TIMUser keeps both values.
	 */
	public void setAccountType(String accountType) {
	}

	public void setAppIdAt3rd(String appIdAt3rd) {
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	String getIdentifier() {
		return identifier;
	}
}
