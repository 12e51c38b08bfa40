package com.tencent.mtt.hippy.uimanager;

/**
 * Stand-in for Hippy's gesture dispatcher, not the real library: no page script listens for
 * touch gestures here, so it carries nothing.
 */
public class NativeGestureDispatcher {
}
