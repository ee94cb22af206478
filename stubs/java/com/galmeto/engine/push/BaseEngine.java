// Stand-in for the native push engine base (libpushengine, com.galmeto.engine.push): message listener and audio input.
package com.galmeto.engine.push;

import android.os.Handler;
import android.os.Looper;

public abstract class BaseEngine {

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnPushMessageListener listener;

	public interface OnPushMessageListener {
		void onPushMessage(int what, Object msg1, Object msg2);
	}

	public void setOnMessageListener(OnPushMessageListener listener) {
		this.listener = listener;
	}

	/** Reports a message code to the listener on the main looper. */
	void report(final int what, final Object msg1, final Object msg2) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPushMessage(what, msg1, msg2);
				}
			}
		});
	}

	public void pushAudioData(byte[] data, int length, long timestamp) {
	}
}
