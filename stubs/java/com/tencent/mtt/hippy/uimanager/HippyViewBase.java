package com.tencent.mtt.hippy.uimanager;

/**
 * Stand-in for Hippy's view base, not the real library: a view the page's components are made of.
 */
public interface HippyViewBase {
    void setGestureDispatcher(NativeGestureDispatcher dispatcher);
}
