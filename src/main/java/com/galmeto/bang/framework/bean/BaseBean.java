/*
 * Root of every response bean: it holds the TagCode string, which ResultCallback compares against
 * one value after parsing.
 */
package com.galmeto.bang.framework.bean;

public class BaseBean {
	private String TagCode;

	public String getTagCode() {
		return TagCode;
	}

	public void setTagCode(String tagCode) {
		TagCode = tagCode;
	}
}
