/*
 * Carries the list of accounts bound to the user, each with its type code, a nickname and a phone
 * number. The list starts empty rather than null, so callers can iterate it even when nothing was
 * set.
 */
package com.galmeto.bang.framework.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts bound to the user: type 1 QQ, 2 Weibo, 20 WeChat, -4 phone.
 */
public class BoundAccountBean extends BaseBean {
	private List<BoundAccountsBean> boundAccounts = new ArrayList<>();

	public List<BoundAccountsBean> getBoundAccounts() {
		return boundAccounts;
	}

	public static class BoundAccountsBean {
		private int type;
		private String nickname;
		private String phoneNum;

		public int getType() {
			return type;
		}

		public String getNickname() {
			return nickname;
		}

		public String getPhoneNum() {
			return phoneNum;
		}
	}
}
