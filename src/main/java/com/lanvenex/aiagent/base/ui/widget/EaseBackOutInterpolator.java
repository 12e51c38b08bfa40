/*
 * Interpolator that runs past the end value and settles back to it, with tension setting how far
 * it overshoots.
 */
package com.lanvenex.aiagent.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class EaseBackOutInterpolator implements Interpolator {

    private float tension = 1.70158f;

    public EaseBackOutInterpolator() {
    }

    /**
     * The inflation constructor reads no attributes, so the default tension is kept.
     */
    public EaseBackOutInterpolator(Context context, AttributeSet attrs) {
    }

    public EaseBackOutInterpolator(float tension) {
        this.tension = tension;
    }

    @Override
    public float getInterpolation(float input) {
        input -= 1.0f;
        // With t = input - 1 this is t²((tension+1)t + tension) + 1: input 0 gives 0, input 1
        // gives 1, and with the default tension input 0.5 gives about 1.088.
        return input * input * ((tension + 1) * input + tension) + 1.0f;
    }
}
