// Stand-in for the native push engine (libpushengine, com.galmeto.engine.push): no native library; startPush succeeds and reports 0x10000000.
package com.galmeto.engine.push;

public class PushEngine extends BaseEngine {

	private static final int MSG_PUSH_SUCCESS = 0x10000000;

	public int createEngine(PushParam param) {
		return 0;
	}

	public void destoryEngine() {
	}

	public int startPush(String url) {
		report(MSG_PUSH_SUCCESS, null, null);
		return 0;
	}

	public void stopPush() {
	}

	public void setChangeBitRate(boolean changeBitRate) {
	}

	public void setRunBackGround(boolean background) {
	}

	public void setPreviewSize(int width, int height) {
	}

	public void setVideoRotate(int rotate) {
	}

	public void setPushMuted(boolean muted) {
	}
}
