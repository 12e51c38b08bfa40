/*
 * Keeps one process-wide Context in a static field that any thread can read, set by init and
 * returned as-is by getContext.
 */
package com.lanvenex.aiagent.base.context;

import android.content.Context;

/**
 * Holds the application context for the agent-side code (remote device SDK, projection session
 * and heartbeat). Filled by cast.base.utils.AppContext.init and by ProjectionHelper.init2.
 */
public class AgentInitializer {
    /**
     * Volatile so a context set on one thread is seen by readers on other threads.
     */
    private static volatile Context sContext;

    public static void init(Context context) {
        // A null context is ignored and keeps any earlier value; a later non-null call replaces
        // it.
        if (context == null) {
            return;
        }
        // Only the application context is kept, so no activity is pinned by the static field.
        Context app = context.getApplicationContext();
        // getApplicationContext can return null, for example on a context that is not yet
        // attached, so the given context is kept instead.
        sContext = app != null ? app : context;
    }

    /**
     * Null until init has been called with a non-null context.
     */
    public static Context getContext() {
        return sContext;
    }
}
