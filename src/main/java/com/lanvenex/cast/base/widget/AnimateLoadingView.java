/*
 * Spins an image without end while the view is attached to a window. A ValueAnimator serves only
 * as a per-frame tick, and each tick adds a fixed step to the view's rotation. The animator is
 * built once, started on attach and cancelled on detach, so the angle carries over between
 * attachments.
 */
package com.lanvenex.cast.base.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 一般Android原生View，都会在attachedWindow时开始动画，detachWindow重置动画
 * 这个类集成一个ImageView 添加动画效果，开始和重置动画我们应该放在Window的生命周期上
 */
public class AnimateLoadingView extends AppCompatImageView {

    private ValueAnimator animator;

    public AnimateLoadingView(Context context) {
        super(context);
    }

    public AnimateLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void startAnimation() {
        if (animator == null) {
            animator = new ValueAnimator();
            // The value range and the longest duration only keep the animator running; the
            // listener never reads the animated value.
            animator.setIntValues(Integer.MIN_VALUE, Integer.MAX_VALUE);
            animator.setDuration(Long.MAX_VALUE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setTarget(this);
            animator.addUpdateListener(animation -> {
                float rotation = getRotation();
                // The step is added per frame, so speed follows the frame rate; from 355 the sum
                // 362.4999995 wraps to 2.4999995.
                rotation = rotation + 7.4999995F;
                if (rotation > 360F) {
                    rotation -= 360F;
                }
                setRotation(rotation);
            });
        }

        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }
}
