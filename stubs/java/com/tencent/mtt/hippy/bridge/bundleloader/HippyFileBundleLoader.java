package com.tencent.mtt.hippy.bridge.bundleloader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for Hippy's file bundle loader, not the real library: reads a bundle file from disk.
 */
public class HippyFileBundleLoader implements HippyBundleLoader {
    private final String filePath;

    public HippyFileBundleLoader(String filePath) {
        this(filePath, false, null);
    }

    /**
     * The code cache arguments are ignored here, unlike Hippy's loader, which uses them.
     */
    public HippyFileBundleLoader(String filePath, boolean canUseCodeCache, String codeCacheTag) {
        this.filePath = filePath;
    }

    @Override
    public String getPath() {
        return "file://" + filePath;
    }

    @Override
    public String load() throws IOException {
        return new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8);
    }
}
