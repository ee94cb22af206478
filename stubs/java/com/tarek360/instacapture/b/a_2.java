// Stand-in for InstaCapture 1.x's ScreenCaptureListener (obfuscated b.a_2).
package com.tarek360.instacapture.b;

import android.graphics.Bitmap;

public interface a_2 {

	/** onCaptureStarted */
	void a();

	/** onCaptureFailed */
	void a(Throwable e);

	/** onCaptureComplete */
	void a(Bitmap bitmap);
}
