package com.tencent.mtt.hippy.common;

/**
 * Stand-in for Hippy's Provider, not the real library: creates a native module when the page
 * first needs it.
 */
public interface Provider<T> {
    T get();
}
