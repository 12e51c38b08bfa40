/*
 * Keeps the two debug flags in static fields that loadEnvFlags fills from preferences; until it
 * runs, both read false. Each setter does nothing when the value is unchanged. Otherwise it
 * updates the field, applies the new value and persists it.
 */
package com.lanvenex.cast.business.app;

import android.content.Context;
import android.content.Intent;

import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.PreferenceUtils;
import com.lanvenex.cast.config.info.CommInfoManager;
import com.lanvenex.cast.framework.hippy.engine.EngineRegistry;
import com.lanvenex.cast.initializer.modules.NetworkInitializers;

public class EnvConfig {
    private static boolean envDebug;
    private static boolean hippyDebug;

    public static void loadEnvFlags() {
        // These keys, "env" and "hipppy_env", must match the ones the setters write.
        envDebug = PreferenceUtils.getBoolean("env", false);
        hippyDebug = PreferenceUtils.getBoolean("hipppy_env", false);
    }

    public static boolean isEnvDebug() {
        return envDebug;
    }

    public static boolean isHippyDebug() {
        return hippyDebug;
    }

    public static void setHippyDebug(boolean newHippyDebug) {
        if (hippyDebug == newHippyDebug) {
            return;
        }
        hippyDebug = newHippyDebug;
        // Unlike setEnvDebug, a Hippy mode change then relaunches the app's launch activity with
        // FLAG_ACTIVITY_CLEAR_TOP after saving the flag.
        EngineRegistry.setDebugMode(hippyDebug);
        PreferenceUtils.putBoolean("hipppy_env", hippyDebug);
        Context context = AppContext.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void setEnvDebug(boolean newEnvDebug) {
        if (envDebug == newEnvDebug) {
            return;
        }

        envDebug = newEnvDebug;
        CommInfoManager.getInstance().setVideoDomain(newEnvDebug);
        NetworkInitializers.initHttpParams();
        EngineRegistry.setPreload(newEnvDebug);
        PreferenceUtils.putBoolean("env", newEnvDebug);
    }
}
