/*
 * Connects Glide's startup to CastGlideModule. Glide builds this class once with a context, and
 * every app-module callback is passed to the single CastGlideModule instance created there.
 * Excluded modules are reported as none, and request managers are produced by CastRequestManager's
 * constructor, so the app's own request manager type is what Glide hands out.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.lanvenex.cast.glide.CastGlideModule;
import com.lanvenex.cast.glide.CastRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * Registers the app's Glide module: Glide looks this class up by name when it starts. It is what
 * Glide's annotation processor writes for an app module, written out here so that Glide applies
 * CastGlideModule's options and hands out CastRequestManager, the app's own request manager.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Created once per instance and used by every delegating callback, so any state the module
     * keeps lives for as long as Glide keeps this object.
     */
    private final CastGlideModule appGlideModule;

    /**
     * The context parameter is not used; CastGlideModule takes it later in each callback.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new CastGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Whether Glide also reads modules declared in the manifest is left to CastGlideModule.
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no library module found by Glide is skipped.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // RequestManagerFactory has a single build method taking the Glide instance, a lifecycle,
        // a tree node and a context, so CastRequestManager needs a constructor with those
        // parameters in that order.
        return CastRequestManager::new;
    }
}
