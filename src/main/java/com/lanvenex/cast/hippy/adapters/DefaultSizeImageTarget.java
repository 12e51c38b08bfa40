package com.lanvenex.cast.hippy.adapters;

/**
 * Target that ignores the loaded resource; the result is delivered through the request listener.
 *
 * @param <Z> the resource type.
 */
public class DefaultSizeImageTarget<Z> extends com.bumptech.glide.request.target.SimpleTarget<Z> {

    @Override
    public void onResourceReady(Z resource, com.bumptech.glide.request.transition.Transition<? super Z> transition) {

    }

    /**
     * Integer.MIN_VALUE for both sizes is passed to the superclass as the override width and
     * height.
     */
    public DefaultSizeImageTarget() {
        this(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public DefaultSizeImageTarget(int overrideWidth, int overrideHeight) {
        super(overrideWidth, overrideHeight);
    }
}
