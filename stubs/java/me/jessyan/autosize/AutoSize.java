package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Stand-in for the AndroidAutoSize library (me.jessyan.autosize), not the real library.
 * It reads the design width from the manifest meta-data "design_width_in_dp" and scales the
 * density of the application and of each created activity so that the screen is that many dp wide.
 */
public final class AutoSize {

    private static int designWidthInDp;

    private AutoSize() {
    }

    /**
     * Sets the adaptation up in the calling process (every process of the app calls it from
     * Application.onCreate).
     */
    public static void initCompatMultiProcess(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            designWidthInDp = info.metaData != null ? info.metaData.getInt("design_width_in_dp", 0) : 0;
        } catch (PackageManager.NameNotFoundException e) {
            designWidthInDp = 0;
        }
        if (designWidthInDp <= 0) {
            return;
        }
        autoConvertDensity(app.getResources().getDisplayMetrics());
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Adaptation runs only on activity creation here, unlike AndroidAutoSize,
                    // which also adapts again in onActivityStarted. A density the system resets
                    // later, after creation, is not scaled again by this stub.
                    autoConvertDensity(activity.getResources().getDisplayMetrics());
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    /**
     * density = screen width in px / design width in dp; the font scale keeps its ratio to it.
     */
    static void autoConvertDensity(DisplayMetrics metrics) {
        if (designWidthInDp <= 0 || metrics.widthPixels <= 0) {
            return;
        }
        float fontRatio = metrics.density > 0 ? metrics.scaledDensity / metrics.density : 1f;
        float density = metrics.widthPixels * 1f / designWidthInDp;
        metrics.density = density;
        metrics.scaledDensity = density * fontRatio;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
