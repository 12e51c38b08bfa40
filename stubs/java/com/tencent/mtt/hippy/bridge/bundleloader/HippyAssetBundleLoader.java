package com.tencent.mtt.hippy.bridge.bundleloader;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Hippy's asset bundle loader, not the real library: reads a bundle from the app's
 * assets.
 */
public class HippyAssetBundleLoader implements HippyBundleLoader {
    private final Context context;
    private final String assetName;

    /**
     * Both code cache arguments are ignored here; Hippy's loader uses them to make and reuse a
     * compiled code cache.
     */
    public HippyAssetBundleLoader(Context context, String assetName, boolean canUseCodeCache, String codeCacheTag) {
        this.context = context;
        this.assetName = assetName;
    }

    @Override
    public String getPath() {
        return "assets://" + assetName;
    }

    @Override
    public String load() throws IOException {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
