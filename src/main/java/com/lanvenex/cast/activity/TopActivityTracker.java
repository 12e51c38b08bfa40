/*
 * Tracks the last activity to be created or resumed, as a single instance fed by the application's
 * lifecycle callbacks. Reads and writes go through the instance lock, and a weak reference lets
 * the activity be collected. The top is cleared on destroy only when the destroyed activity is
 * still the current top.
 */
package com.lanvenex.cast.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity that is on top (the one created or resumed last). Registered by
 * ProjectionApplication as its activity lifecycle callbacks.
 */
public class TopActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final TopActivityTracker INSTANCE = new TopActivityTracker();

    /**
     * Weak, so the tracker never keeps a finished activity in memory; get() can then return null
     * before onActivityDestroyed runs.
     */
    private WeakReference<Activity> topActivity;

    private TopActivityTracker() {
    }

    public static TopActivityTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Null when no activity is alive.
     */
    public synchronized Activity getTopActivity() {
        // Null both before any activity and after the referent has been collected.
        return topActivity != null ? topActivity.get() : null;
    }

    private synchronized void setTop(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creation counts as becoming top, because a new activity is usually in front before its
        // resume arrives.
        setTop(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setTop(activity);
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
    public synchronized void onActivityDestroyed(Activity activity) {
        // Compared by identity. Example: A resumed, then B created, then A destroyed leaves B as
        // top; destroying B then clears it until the next resume.
        if (getTopActivity() == activity) {
            topActivity = null;
        }
    }
}
