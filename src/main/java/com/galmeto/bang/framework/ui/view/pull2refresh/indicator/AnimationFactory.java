/*
 * Prepares indicator animations. createForward gives the animation it is passed a fixed duration
 * and a linear interpolator, then returns that same object. createReverse applies exactly the same
 * settings.
 */
package com.galmeto.bang.framework.ui.view.pull2refresh.indicator;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

/**
 * Times the indicator's redraw animations: each runs once, linearly; the drawable chains them.
 */
public class AnimationFactory {

    /**
     * Milliseconds, shared by both directions.
     */
    private static final int DURATION = 1000;

    public Animation createForward(Animation animation) {
        animation.setDuration(DURATION);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    public Animation createReverse(Animation animation) {
        return createForward(animation);
    }
}
