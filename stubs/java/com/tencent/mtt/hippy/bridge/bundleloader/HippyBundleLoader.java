package com.tencent.mtt.hippy.bridge.bundleloader;

import java.io.IOException;

/**
 * Stand-in for Hippy's bundle loader, not the real library: names a bundle and reads its text.
 */
public interface HippyBundleLoader {
    String getPath();

    String load() throws IOException;
}
