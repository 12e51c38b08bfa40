/*
 * Scales a view between its normal size and a target scale as it gains or loses focus, driven by a
 * TimeAnimator that calls back into onTimeUpdate every frame. setFocused picks the end point and
 * starts the animator from the current scale. onTimeUpdate turns elapsed time into an eased
 * fraction and hands the result to setScale. setScale maps the 0..1 progress value onto the view's
 * scaleX and scaleY. currentScale is shared state, so a reversal mid-animation continues from the
 * in-between value.
 */
package com.lanvenex.aiagent.base.ui.widget;

import android.animation.TimeAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class AccelerateScaler implements TimeAnimator.TimeListener {
    private final View view;
    private final int duration;
    private final float scaleRange;
    private final TimeAnimator timeAnimator = new TimeAnimator();
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private float currentScale = 0;
    private float startScale;
    private float scaleDelta;
    private TimeAnimator.TimeListener listener = null;

    void setScale(float scale) {
        this.currentScale = scale;
        // Progress 0 gives scale 1 and progress 1 gives the target scale; with scale 1.1,
        // scaleRange is 0.1, so progress 0.5 sets both axes to 1.05.
        float scaleVal = 1f + currentScale * scaleRange;
        view.setScaleX(scaleVal);
        view.setScaleY(scaleVal);
        // On API 18 and below, the root view is also invalidated, which redraws the whole
        // hierarchy and not only this view.
        if (Build.VERSION.SDK_INT <= 18 && view.getRootView() != null) {
            view.getRootView().invalidate();
        }
    }

    AccelerateScaler(View view, float scale, boolean isHwAccelerated, final int duration) {
        this.view = view;
        this.duration = duration;
        scaleRange = scale - 1f;
        timeAnimator.setTimeListener(this);
    }

    public void setListener(TimeAnimator.TimeListener listener) {
        this.listener = listener;
    }

    void cancel() {
        timeAnimator.end();
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        if (listener!=null) {
            listener.onTimeUpdate(animation, totalTime, deltaTime);
        }
        float fraction;
        // Elapsed time is clamped at the duration so late frames cannot push past the target; the
        // final frame stops the animator and requests a layout and redraw.
        if (totalTime >= duration) {
            fraction = 1;
            timeAnimator.end();
            view.requestLayout();
            view.invalidate();
        } else {
            // With duration 150 and totalTime 75, the fraction is 0.5, and the
            // accelerate-decelerate curve also maps 0.5 to 0.5.
            fraction = (float) ((double) totalTime / duration);
        }

        if (interpolator != null) {
            fraction = interpolator.getInterpolation(fraction);
        }
        setScale(startScale + (fraction * scaleDelta));
    }

    void setFocused(boolean focused, boolean immediate) {
        cancel();
        float newScale = focused ? 1f : 0f;
        if (immediate) {
            setScale(newScale);
        } else if (currentScale != newScale) {
            startScale = currentScale;
            scaleDelta = newScale - startScale;
            timeAnimator.start();
        }
    }
}
