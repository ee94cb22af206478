// Stand-in for Tencent IM SDK (classic) TIMImageElem: a received image (no local path, upload done).
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMImageElem extends TIMElem {

	private final List<TIMImage> images = new ArrayList<TIMImage>();

	TIMImageElem(String url, long width, long height) {
		// Both sizes share one url and one size here.
		images.add(new TIMImage(TIMImageType.Thumb, url, width, height));
		images.add(new TIMImage(TIMImageType.Original, url, width, height));
	}

	@Override
	public TIMElemType getType() {
		return TIMElemType.Image;
	}

	public String getPath() {
		return "";
	}

	public List<TIMImage> getImageList() {
		return images;
	}

	public int getUploadingProgress() {
		return 100;
	}
}
