/*
 * Works out the on-screen size of a video view from the parent's measure specs, the video's pixel
 * size and a chosen aspect mode. The owner calls setVideoSize and setAspectMode whenever they
 * change, then calls measure from onMeasure and reads the result back with getMeasuredWidth and
 * getMeasuredHeight. Between calls it keeps only the last inputs and the last result. Fit modes
 * shrink the video to sit inside the space, crop mode grows it to cover the space, and match mode
 * takes the specs as given.
 */
package com.galmeto.bang.video;

import android.view.View;

import java.lang.ref.WeakReference;

public final class AspectMeasurer {

	private int aspectMode = AR_ASPECT_FIT_PARENT;
	
	private int videoWidth;
	private int videoHeight;
	private int measuredWidth;
	private int measuredHeight;
	private int rotation = 0;
	
	/**
	 * Held weakly, so this helper does not keep the view it measures alive.
	 */
	private WeakReference<View> hostView;

	public AspectMeasurer(View view) {
		hostView = new WeakReference<View>(view);
	}

	public void setVideoSize(int videoWidth, int videoHeight) {
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
	}

	public void measure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// For a 90 or 270 degree rotation the view's width shows the video's height, so the two
		// specs trade places before any size is derived.
		if (this.rotation == 90 || this.rotation == 270) {
			int tempSpec = widthMeasureSpec;
			widthMeasureSpec = heightMeasureSpec;
			heightMeasureSpec = tempSpec;
		}

		// use the video size by default
		int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
		// View.getDefaultSize keeps the video dimension under UNSPECIFIED and takes the spec size
		// under AT_MOST or EXACTLY; these values stand when the video size is still 0 and none of
		// the branches below run.
		int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
		
		// Match mode ignores the video size and its ratio altogether.
		if (aspectMode == AspectMeasurer.AR_MATCH_PARENT) {
			width = widthMeasureSpec;
			height = heightMeasureSpec;

		} else if (this.videoWidth > 0 && this.videoHeight > 0) {

			int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
			int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
			int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
			int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

			// The ratio logic runs only when both specs share a mode, either both AT_MOST or both
			// EXACTLY; mixed modes fall through to the single-EXACTLY branches below.
			if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST || widthSpecMode == View.MeasureSpec.EXACTLY
					&& heightSpecMode == View.MeasureSpec.EXACTLY) {

				float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;

				// Compute target aspect ratio
				float desiredAspectRatio;
				switch (aspectMode) {

				case AR_16_9_FIT_PARENT:
					desiredAspectRatio = 16 / 9f;

					if (rotation == 90 || rotation == 270) {
						desiredAspectRatio = 9 / 16f;
					}
					break;

				case AR_4_3_FIT_PARENT:
					desiredAspectRatio = 4 / 3f;

					if (rotation == 90 || rotation == 270) {
						desiredAspectRatio = 3 / 4f;
					}
					break;

				default:

					// The real video ratio, e.g. 1280x720 gives 1.778; this branch also serves
					// crop and wrap-content modes.
					desiredAspectRatio = (float) videoWidth / (float) this.videoHeight;
					break;
				}

				// the target is wider than the available space
				boolean shouldBeWider = desiredAspectRatio > specAspectRatio;

				switch (aspectMode) {

				case AR_ASPECT_FIT_PARENT:
				case AR_16_9_FIT_PARENT:
				case AR_4_3_FIT_PARENT:
					// Fit: spec 1080x1920 (ratio 0.5625) with a 1.778 video is wider, so width is
					// 1080 and height is (int)(1080 / 1.778) = 607, leaving bars above and below.
					if (shouldBeWider) {
						// widthBound
						width = widthSpecSize;
						height = (int) (width / desiredAspectRatio);
					} else {
						// heightBound
						height = heightSpecSize;
						width = (int) (height * desiredAspectRatio);
					}
					break;

				case AR_ASPECT_CROP:
					// Crop is the mirror of fit: with the same 1080x1920 spec, height becomes 1920
					// and width (int)(1920 * 1.778) = 3413, overflowing the parent sideways.
					if (shouldBeWider) {
						// heightBound
						height = heightSpecSize;
						width = (int) (height * desiredAspectRatio);
					} else {
						// widthBound
						width = widthSpecSize;
						height = (int) (width / desiredAspectRatio);
					}
					break;

				default:
					// Wrap content never grows past the video's own size: a 640x360 video in
					// 1080x1920 stays 640 wide and (int)(640 / 1.778) = 360 high.
					if (shouldBeWider) {
						width = Math.min(this.videoWidth, widthSpecSize);
						height = (int) (width / desiredAspectRatio);
					} else {
						height = Math.min(this.videoHeight, heightSpecSize);
						width = (int) (height * desiredAspectRatio);
					}
					break;
				}

			} else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
				// Width is fixed and height follows the video ratio in integer math, e.g. 720 *
				// 1080 / 1280 = 607, clipped to an AT_MOST height if larger.
				width = widthSpecSize;
				height = this.videoHeight * width / this.videoWidth;

				if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
					
					height = heightSpecSize;
				}

			} else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
				
				height = heightSpecSize;
				width = this.videoWidth * height / this.videoHeight;
				if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
					
					width = widthSpecSize;
				}
			} else {
				
				// Neither spec is EXACTLY: start from the video size and scale it down, height
				// first and then width, keeping the ratio against each AT_MOST limit in turn.
				width = this.videoWidth;
				height = this.videoHeight;
				if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
					
					height = heightSpecSize;
					width = this.videoWidth * height / this.videoHeight;
				}
				if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
					
					width = widthSpecSize;
					height = this.videoHeight * width / this.videoWidth;
				}
			}
		} 
		
		// Stored until the next measure call; both stay 0 until measure first runs.
		this.measuredWidth = width;
		this.measuredHeight = height;
	}

	public int getMeasuredWidth() {
		return measuredWidth;
	}

	public int getMeasuredHeight() {
		return measuredHeight;
	}
	
	public void setAspectMode(int mode) {
		this.aspectMode = mode;
	}
	
	/** 拉伸方式使视频充满容器，拉伸的视频显示不足的部分 */
	public final static int AR_ASPECT_FIT_PARENT = 0;
	
	/** 裁剪方式使视频充满容器，超出部分被裁减*/
	public final static int AR_ASPECT_CROP = 1;
	
	/** Android default */
	public final static int AR_ASPECT_WRAP_CONTENT = 2;
	
	/** 填充整个显示区,变形 */
	public final static int AR_MATCH_PARENT = 3;
	
	/** 16:9 */
	public final static int AR_16_9_FIT_PARENT = 4;
	
	/** 4:3 */
	public final static int AR_4_3_FIT_PARENT = 5;
}
