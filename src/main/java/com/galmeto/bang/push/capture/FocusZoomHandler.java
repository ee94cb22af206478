/*
 * Turns touches on a view into focus and pinch-zoom callbacks: a press reports focus, and a
 * two-finger move reports the current finger distance as a ratio of a baseline distance.
 */
package com.galmeto.bang.push.capture;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * 文 件 名: FocusZoomHandler 功 能: 监听画面的焦距调整和变焦事件
 */
public class FocusZoomHandler {
	private float lastSpan = 0;

	private View view;

	private FocusZoomListener listener;

	/**
	 * Returns true for every event so the view keeps receiving the rest of the gesture.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		float startSpan;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startSpan = 0;
				lastSpan = 0;
				if (listener != null)
				{
					listener.onFocus(event);

					Log.i("RoomMobileLiveFocusing", "settingFocus");
				}
				
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (event.getPointerCount() == 2) {
					float span = (float) Math.sqrt((event.getX(0) - event
							.getX(1))
							* (event.getX(0) - event.getX(1))
							+ (event.getY(0) - event.getY(1))
							* (event.getY(0) - event.getY(1)));
					// The first two-finger sample only sets the baseline, and zoom is reported
					// once the distance moves at least 10 pixels from it.
					if (startSpan == 0)
					{
						startSpan = span ;
					}
					else if(span - startSpan >= 10 || span - startSpan <= -10)
					{
						float rate = (span / startSpan);
						if (lastSpan > 0)
						{
							// When the pinch reverses, the baseline moves to the current distance:
							// with baseline 100 and last 150, a span of 140 gives rate 1.4 but is
							// shrinking, so the baseline becomes 140 and the rate 1.0.
							if ((span < lastSpan && rate > 1) || (span > lastSpan && rate < 1)) {
								startSpan = span;
								rate = span / startSpan;
							}
						}
						
						if (listener != null)
							listener.onZoom(rate);
						
						lastSpan = span;
					}
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {

			}
			return true;
		}

	};

	/**
	 * 构造函数
	 * 
	 * @param view
	 *            对应进行监听的view
	 */
	public FocusZoomHandler(View view) {
		this.view = view;
		this.view.setOnTouchListener(touchListener);
	}

	/**
	 * 方法描述： 设置监听
	 * 
	 * @param listener
	 * @return void
	 */
	public void setListener(FocusZoomListener listener) {
		this.listener = listener;
	}

	/**
	 * 方法描述： 释放方法
	 * 
	 * @return void
	 */
	public void release() {
		listener = null;
		view = null;
	}

	public interface FocusZoomListener {
		/**
		 * 方法描述：焦点事件
		 * 
		 * @param event
		 * @return void
		 */
		void onFocus(MotionEvent event);

		/**
		 * 方法描述：缩放事件
		 * 
		 * @param rate
		 */
		void onZoom(float rate);
	}
}
