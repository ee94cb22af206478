// Stand-in for Tencent IM SDK (classic) TIMTextElem.
package com.tencent;

public class TIMTextElem extends TIMElem {

	private final String text;

	/**
	 * This constructor is package-private and fixes the text, while TIMTextElem has a public
	 * no-argument constructor and setText.
	 */
	TIMTextElem(String text) {
		this.text = text;
	}

	@Override
	public TIMElemType getType() {
		return TIMElemType.Text;
	}

	public String getText() {
		return text;
	}
}
