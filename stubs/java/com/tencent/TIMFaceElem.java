// Stand-in for Tencent IM SDK (classic) TIMFaceElem.
package com.tencent;

public class TIMFaceElem extends TIMElem {

	private byte[] data;

	@Override
	public TIMElemType getType() {
		return TIMElemType.Face;
	}

	public byte[] getData() {
		return data;
	}
}
