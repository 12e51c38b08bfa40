/*
 * Reacts to focus changes by marking the view selected and scaling it through an EaseBackOutScaler
 * kept on the view as a tag. The scaler is created on first use and reused for every later change
 * of that view. Gaining focus animates to the focus scale over 300 ms with an ease-back-out curve.
 * Losing focus snaps straight back to normal size. Per frame, the scaler forwards ticks to an
 * optional listener, then turns elapsed time into a curved fraction applied to scaleX and scaleY.
 */
package com.lanvenex.aiagent.base.ui.widget;

import android.animation.TimeAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;

import com.lanvenex.aiagent.base.R;

public class FocusScaleEffect implements FocusZoomListener {
    private final boolean enabled;

    private float focusScale = -1;

    private TimeAnimator.TimeListener timeListener;

    /**
     * A negative focusScale means unset and falls back to 1.1, a 10 percent enlargement.
     */
    private float getFocusScale() {
        return (focusScale < 0f) ? 1.1f : focusScale;
    }

    public FocusScaleEffect(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onFocusChanged(View view, boolean hasFocus) {
        view.setSelected(hasFocus);
        // immediate is the inverse of hasFocus, so focus loss jumps to scale 1 with no animation,
        // while focus gain animates.
        getAnimator(view).setFocused(hasFocus, (!hasFocus));
    }

    private EaseBackOutScaler getAnimator(View view) {
        // One scaler is cached per view under a fixed tag id, so the focus scale and listener are
        // fixed when it is first built and ignored afterwards.
        EaseBackOutScaler scaler = (EaseBackOutScaler) view.getTag(R.id.lb_focus_animator_easebackout);
        if (scaler == null) {
            scaler = new EaseBackOutScaler(view, getFocusScale(), enabled, 300);
            scaler.setListener(timeListener);
            view.setTag(R.id.lb_focus_animator_easebackout, scaler);
        }
        return scaler;
    }

    /**
     * Frame-driven scaler that moves the progress value between 0 and 1 along an
     * EaseBackOutInterpolator built with 4.
     */
    public static class EaseBackOutScaler implements TimeAnimator.TimeListener {

        private final View view;
        private final float scaleRange;
        private final int duration;
        private float currentScale = 0;
        private final TimeAnimator timeAnimator = new TimeAnimator();
        private float scaleDelta;
        private float startScale;
        private final Interpolator interpolator = new EaseBackOutInterpolator(4);
        private TimeAnimator.TimeListener listener = null;

        EaseBackOutScaler(View view, float scale, boolean isHwAccelerated,
                          int duration) {
            this.view = view;
            this.duration = duration;
            scaleRange = scale - 1f;
            timeAnimator.setTimeListener(this);
        }

        public void setListener(TimeAnimator.TimeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
            if (listener != null) {
                listener.onTimeUpdate(animation, totalTime, deltaTime);
            }
            float fraction;
            // Past the duration the fraction is pinned to 1 and the animator stops, so the last
            // frame lands on the target progress.
            if (totalTime >= duration) {
                fraction = 1;
                timeAnimator.end();
                view.requestLayout();
                view.invalidate();
            } else {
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
            } else if (Math.abs(this.currentScale - newScale) > 0.0001f) {
                this.startScale = this.currentScale;
                this.scaleDelta = newScale - this.startScale;
                timeAnimator.start();
            }
        }

        void setScale(float scale) {
            currentScale = scale;
            // Progress maps linearly to view scale; with scale 1.1, progress 1 gives 1.1 and
            // progress 0 gives 1.0.
            float gridScaleValue = 1f + (currentScale * scaleRange);
            view.setScaleX(gridScaleValue);
            view.setScaleY(gridScaleValue);
            if (Build.VERSION.SDK_INT <= 18) {
                if (view.getRootView() != null) {
                    view.getRootView().invalidate();
                }
            }
        }

        void cancel() {
            timeAnimator.end();
        }
    }

}
