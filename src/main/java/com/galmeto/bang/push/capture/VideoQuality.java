/*
 * Preset capture sizes, each with a numeric code and a bitrate, and fromCode maps a code back to
 * its preset.
 */
package com.galmeto.bang.push.capture;

public enum VideoQuality {

	P360(-1, 640,360,600000), P480(0, 854,480,800000), P720(1, 1280,720,1000000), P1080(2, 1920,1080,1200000);

	int code;

	public int getCode() {
		return code;
	}

	public int getWidth() {
		return width;
	}

	public int getBitrate() {
		return bitrate;
	}
	
	int width;
	int height;
	int bitrate;

	VideoQuality(int code, int width, int height,int bitrate) {
		this.code = code;
		this.width = width;
		this.height = height;
		this.bitrate = bitrate;
	}

	public static VideoQuality fromCode(int code) {
		for (VideoQuality q : VideoQuality.values()) {
			if (q.code == code) {
				return q;
			}
		}
		// Codes outside -1 to 2 match no preset and give null.
		return null;
	}
}
