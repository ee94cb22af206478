// Stand-in for Tencent IM SDK (classic) TIMCustomElem.
package com.tencent;

public class TIMCustomElem extends TIMElem {

	private final byte[] data;

	TIMCustomElem(byte[] data) {
		this.data = data;
	}

	@Override
	public TIMElemType getType() {
		return TIMElemType.Custom;
	}

	public byte[] getData() {
		return data;
	}
}
