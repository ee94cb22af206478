/*
 * Shows a fixed logo at 0.3 alpha that takes no focus or clicks and, once started, pulses its
 * alpha in a loop. Each startLogoAnimation call advances two cycles, target transparency 0, 50, 80
 * and duration 1, 3, 5, 7 seconds. It animates alpha from 0.3 to that target and back, then queues
 * message 1 so the handler calls it again. Detaching from the window breaks the loop.
 */
package com.galmeto.bang.framework.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmeto.bang.framework.R;
import com.galmeto.basic.ws.util.Log;

/**
 * Wartermark logo, 半透明, 每隔两分钟左右出现轻微透明度变化, 不影响用户正常使用
 *
 */
public class WatermarkView extends ImageView {
    private final String tag = WatermarkView.class.getSimpleName();
    private ObjectAnimator logoAnimator;
    private final float maxAlpha = 30f;
    /**
     * Starts at the last step so the first call yields 1 second.
     */
    private int durationSeconds = 7;// 1s, 3s , 5s, 7s;
    /**
     * Starts at 80 so the first call yields 0, taking the logo from 0.3 alpha to invisible and
     * back.
     */
    private int transparency = 80;//0,50,80
    private final int restartDelay = 120000;//2分钟

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startLogoAnimation();
                    break;
            }
        }
    };


    public WatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLogo();
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLogo();
    }


    private void initLogo() {
        setFocusable(false);
        setClickable(false);
        setImageResource(R.drawable.kk_watermark_logo);
        setAlpha(0.3f);
    }

    public void startLogoAnimation() {
        Log.v(tag, ">>>>startLogoAmination ");
        int toAlphaInt = getLogoAnimationTransparent();
        int durInt = getLogoAnimationDuration();

        Log.i(tag, "start logo aniamtion dur=" + durInt + ",trans : " + toAlphaInt);
        // The animator is built once and reused; later calls only replace its end value.
        if (logoAnimator == null) {
            logoAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.3f, toAlphaInt / 100f);
            logoAnimator.setRepeatMode(ValueAnimator.REVERSE);
            logoAnimator.setRepeatCount(1);
        } else {
            logoAnimator.setFloatValues(0.3f, toAlphaInt / 100f);
        }
        // REVERSE with one repeat plays forward then back, so each direction gets half the step: a
        // 3-second step runs 1500 ms each way.
        logoAnimator.setDuration(durInt * 1000 / 2);
        logoAnimator.start();

        // Dropping any pending restart first keeps at most one message 1 queued, even if this is
        // also called from outside the loop.
        handler.removeMessages(1);
        // The delay is durInt plus restartDelay, in milliseconds: 1 + 120000 = 120001 ms after the
        // first call.
        handler.sendMessageDelayed(handler.obtainMessage(1), durInt + restartDelay);
    }

    /**
     * Leaving the window ends the loop: the pending restart is dropped and the animation stopped.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(1);
        if (logoAnimator != null) {
            logoAnimator.cancel();
        }
    }

    private int getLogoAnimationTransparent() {
        switch (transparency) {
            case 0:
                transparency = 50;
                break;
            case 50:
                transparency = 80;
                break;

            // Any value other than 0 or 50, including the initial 80, wraps to 0.
            default:
                transparency = 0;
                break;
        }
        return transparency;
    }

    private int getLogoAnimationDuration() {
        switch (durationSeconds) {
            case 1:
                durationSeconds = 3;
                break;
            case 3:
                durationSeconds = 5;
                break;
            case 5:
                durationSeconds = 7;
                break;

            // Any value outside 1, 3 and 5, including the initial 7, wraps to 1.
            default:
                durationSeconds = 1;
                break;
        }
        return durationSeconds;
    }
}
