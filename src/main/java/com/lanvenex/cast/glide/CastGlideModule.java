/*
 * Configures Glide once, while it is being built, choosing between a normal profile and a low-end
 * profile for caches, pools, executors and default request options. The remote config flag read
 * first decides every later choice: the screen multiples and array pool size given to
 * MemorySizeCalculator, whether the memory cache is a real LRU or a no-op adapter, and which
 * locked RequestOptions every request starts from. The computed sizes are logged in MiB before the
 * builder is filled in.
 */
package com.lanvenex.cast.glide;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemoryCacheAdapter;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.config.remote.ConfigManager;

public class CastGlideModule extends AppGlideModule {
    private static final String TAG = "GlideModule";

    public CastGlideModule() {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        PLog.info(TAG, "apply options");
        super.applyOptions(context, builder);
        builder.setLogLevel(Log.VERBOSE);

        // The stored value must be a Boolean, because the cast unboxes it; the default false
        // selects the normal profile.
        boolean lowDevice = (boolean) ConfigManager.getInstance().getOrDefault("cast_use_lower_devlev", false);

        float memoryCacheScreens = 1f;
        //在不支持inBitmap的情况下（8.0以下），调高bitmapPool的size。
        float bitmapPoolScreens = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? 2f : 1f;
        // 1024 * 1024 * 4 = 4,194,304 bytes (4 MiB) for the byte-array pool; the low-end profile
        // halves it to 2 MiB.
        int arrayPoolSize = 1024 * 1024 * 4;
        if (lowDevice) {
            memoryCacheScreens = 0.4f;
            bitmapPoolScreens = 0.25f;
            arrayPoolSize = 1024 * 1024 * 2;
        }
        // Screen counts are multiples of one full-screen ARGB_8888 bitmap. On a 1080x1920 screen
        // that is 1080*1920*4 = 8,294,400 bytes, so the low-end bitmap pool of 0.25 screens asks
        // for about 2 MB.
        MemorySizeCalculator.Builder calculatorBuilder = new MemorySizeCalculator.Builder(context);
        calculatorBuilder.setMemoryCacheScreens(memoryCacheScreens);
        calculatorBuilder.setBitmapPoolScreens(bitmapPoolScreens);
        calculatorBuilder.setArrayPoolSize(arrayPoolSize);
        MemorySizeCalculator calculator = calculatorBuilder.build();

        // On low-end devices this size is only logged, because the memory cache set below is a
        // no-op adapter that ignores it.
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        int defaultArrayPoolSize = calculator.getArrayPoolSizeInBytes();

        PLog.info(TAG, "memSize: " + defaultMemoryCacheSize / 1024f / 1024f
                + ", bitmapPoolSize: " + defaultBitmapPoolSize / 1024f / 1024f
                + ", arrayPoolSize: " + defaultArrayPoolSize / 1024f / 1024f
        );

        builder.setSourceExecutor(GlideExecutor.newSourceExecutor());
        builder.setDiskCacheExecutor(GlideExecutor.newDiskCacheExecutor());
        builder.setAnimationExecutor(GlideExecutor.newAnimationExecutor());
        if (lowDevice) {
            // 低端设备关闭内存缓存
            builder.setMemoryCache(new MemoryCacheAdapter());
        } else {
            builder.setMemoryCache(new LruResourceCache(defaultMemoryCacheSize));
        }
        // Both pools are sized from the calculator in both profiles, so they stay active even when
        // the memory cache is off.
        builder.setBitmapPool(new LruBitmapPool(defaultBitmapPoolSize));
        builder.setArrayPool(new LruArrayPool(defaultArrayPoolSize));
        RequestOptions options;
        // Both branches decode as RGB_565 with the same disk strategy; only low-end devices also
        // apply the 0.7 size multiplier and dontAnimate.
        if (lowDevice) {
            options = new RequestOptions()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .disallowHardwareConfig()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .sizeMultiplier(0.7F)
                    .dontAnimate();
            // Locking makes these defaults immutable, so a later mutating call on this instance
            // throws instead of silently changing what every request inherits.
            options = options.lock();
        } else {
            options = new RequestOptions()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .disallowHardwareConfig()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            options = options.lock();
        }
        // Every request from this Glide instance starts from these options, and each request can
        // still override them.
        builder.setDefaultRequestOptions(options);
    }
}
