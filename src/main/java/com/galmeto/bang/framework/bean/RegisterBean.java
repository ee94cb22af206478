/*
 * Wraps a single LoginResultBean, null until set, plus the inherited TagCode.
 */
package com.galmeto.bang.framework.bean;

public class RegisterBean extends BaseBean {
	private LoginResultBean loginResult;

	public LoginResultBean getLoginResult() {
		return loginResult;
	}

	public void setLoginResult(LoginResultBean loginResult) {
		this.loginResult = loginResult;
	}
}
