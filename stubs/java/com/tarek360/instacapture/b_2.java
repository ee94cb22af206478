// Stand-in for InstaCapture 1.x (obfuscated b_2): draws the activity's decor view into a Bitmap and calls the listener back on the main thread.
package com.tarek360.instacapture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tarek360.instacapture.b.a_2;

public class b_2 {

	private final Activity activity;

	private b_2(Activity activity) {
		this.activity = activity;
	}

	/** getInstance */
	public static b_2 a(Activity activity) {
		return new b_2(activity);
	}

	/** capture: runs once the listener is set. */
	public b_2 a() {
		return this;
	}

	/** setScreenCapturingListener */
	public b_2 a(final a_2 listener) {
		listener.a();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap;
				try {
					View view = activity.getWindow().getDecorView();
					bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
					view.draw(new Canvas(bitmap));
				} catch (RuntimeException e) {
					listener.a(e);
					return;
				}
				listener.a(bitmap);
			}
		});
		return this;
	}
}
