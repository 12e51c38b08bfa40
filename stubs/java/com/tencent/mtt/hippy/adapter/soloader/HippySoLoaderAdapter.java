package com.tencent.mtt.hippy.adapter.soloader;

/**
 * Stand-in for Hippy's native library loader adapter, not the real library: the stand-in engine
 * loads no native library.
 */
public interface HippySoLoaderAdapter {
}
