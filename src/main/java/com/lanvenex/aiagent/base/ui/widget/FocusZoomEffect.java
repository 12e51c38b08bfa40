/*
 * Focus listener that marks the view selected and always animates its scale through an
 * AccelerateScaler cached under a view tag. Both gaining and losing focus run a 150 ms
 * accelerate-decelerate animation. The scaler is built on first focus change, with a default scale
 * of 1.1 when none is set.
 */
package com.lanvenex.aiagent.base.ui.widget;

import android.animation.TimeAnimator;
import android.view.View;

import com.lanvenex.aiagent.base.R;

public class FocusZoomEffect implements FocusZoomListener {
    private final boolean enabled;

    private float focusScale = -1;

    private TimeAnimator.TimeListener timeListener;

    private float getFocusScale() {
        return (focusScale < 0f) ? 1.1f : focusScale;
    }

    public FocusZoomEffect(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onFocusChanged(View view, boolean hasFocus) {
        view.setSelected(hasFocus);
        // Passing false for immediate makes the loss of focus animate as well.
        getAnimator(view).setFocused(hasFocus, false);
    }

    private AccelerateScaler getAnimator(View view) {
        AccelerateScaler scaler = (AccelerateScaler) view.getTag(R.id.lb_focus_animator);
        if (scaler == null) {
            scaler = new AccelerateScaler(view, getFocusScale(), enabled, 150);
            scaler.setListener(timeListener);
            view.setTag(R.id.lb_focus_animator, scaler);
        }
        return scaler;
    }
}
