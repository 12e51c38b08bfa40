package com.tencent.mtt.hippy;

import android.app.Activity;

import com.tencent.mtt.hippy.bridge.bundleloader.HippyBundleLoader;

/**
 * Stand-in for Hippy's root view parameters, not the real library: which page to load, from which
 * bundle, in which activity.
 */
public class HippyRootViewParams {
    private final HippyBundleLoader bundleLoader;
    private final Activity activity;
    private final String name;

    private HippyRootViewParams(Builder builder) {
        bundleLoader = builder.bundleLoader;
        activity = builder.activity;
        name = builder.name;
    }

    public HippyBundleLoader getBundleLoader() {
        return bundleLoader;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private HippyBundleLoader bundleLoader;
        private Activity activity;
        private String name;

        public Builder setBundleLoader(HippyBundleLoader bundleLoader) {
            this.bundleLoader = bundleLoader;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public HippyRootViewParams build() {
            return new HippyRootViewParams(this);
        }
    }
}
