/*
 * Keeps the application context and an on/off flag, which starts true, as process-wide static
 * state. init must run with a non-null context before getContext, which otherwise throws
 * IllegalStateException.
 */
package com.lanvenex.cast.base.utils;

import android.content.Context;

import com.lanvenex.aiagent.base.context.AgentInitializer;

public class AppContext {
    private static boolean enabled = true;
    private static Context context;

    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }

        // The application context is stored, while AgentInitializer receives the original ctx.
        context = ctx.getApplicationContext();
        AgentInitializer.init(ctx);
    }

    public static boolean getEnabled() {
        return enabled;
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("Must hold application context before calling get()");
        }
        return context;
    }

    public static void setEnabled(boolean enabled) {
        AppContext.enabled = enabled;
    }
}
