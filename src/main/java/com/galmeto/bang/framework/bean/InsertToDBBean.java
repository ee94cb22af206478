/*
 * Data holder for one long pictureId plus the inherited TagCode.
 */
package com.galmeto.bang.framework.bean;

public class InsertToDBBean extends BaseBean {
	private long pictureId;

	public long getPictureId() {
		return pictureId;
	}

	public void setPictureId(long pictureId) {
		this.pictureId = pictureId;
	}
}
