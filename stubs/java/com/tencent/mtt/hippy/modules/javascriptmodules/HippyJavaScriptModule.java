package com.tencent.mtt.hippy.modules.javascriptmodules;

/**
 * Stand-in for Hippy's marker of page-side (JavaScript) modules, not the real library.
 */
public interface HippyJavaScriptModule {
}
