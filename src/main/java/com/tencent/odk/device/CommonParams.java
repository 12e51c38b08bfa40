/*
 * Supplies the identity and app values that go with every report. Most getters read their value on
 * the first call and keep it in a volatile static field. init calls them in turn, so the cache is
 * filled once and later calls from any thread get the stored value. A failed read stores "", which
 * is then kept like any other value. The omgid is made once and kept in the SDK's shared
 * preferences, so it survives restarts.
 */
package com.tencent.odk.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.OdkLog;

import java.util.UUID;

/**
 * Identity and app values sent with every report, read once and cached.
 */
public class CommonParams {
    private static final String PREFS = "odk_common_params";

    /**
     * Volatile so that a value cached by one thread is seen by the others. Two threads may both do
     * the first read, which only repeats the same lookup.
     */
    private static volatile String appVersion;
    private static volatile String androidId;
    private static volatile String imei;
    private static volatile String omgId;
    /**
     * Starts as "" rather than null, so getQQNumber never returns null.
     */
    private static volatile String qqNumber = "";

    /**
     * Reads the cached values once, at engine start.
     */
    public static void init(Context context) {
        getAppVersion(context);
        getAndroidId(context);
        getImei(context);
        getOmgId(context);
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getAppKey(Context context) {
        return StatConfig.getAppKey();
    }

    public static String getChannel(Context context) {
        return StatConfig.getInstallchannel(context);
    }

    /**
     * The user id the app set through StatConfig.setCustomUserId.
     */
    public static String getUi(Context context) {
        return StatConfig.getCustomUserId();
    }

    public static String getAppVersion(Context context) {
        if (appVersion == null) {
            try {
                String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                // A package with no versionName is stored as "". That is not null, so the lookup
                // is not repeated.
                appVersion = name == null ? "" : name;
            } catch (Throwable e) {
                OdkLog.warnWithThrowable("getAppVersion", e);
                appVersion = "";
            }
        }
        return appVersion;
    }

    public static String getAndroidId(Context context) {
        if (androidId == null) {
            try {
                String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                androidId = id == null ? "" : id;
            } catch (Throwable e) {
                OdkLog.warnWithThrowable("getAndroidId", e);
                androidId = "";
            }
        }
        return androidId;
    }

    /**
     * Needs READ_PHONE_STATE; from Android 10 on the platform refuses it and this stays "".
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getImei(Context context) {
        if (imei == null) {
            String id = null;
            try {
                // The permission is checked before the call. Without it the id stays null and ""
                // is cached.
                if (DeviceInfo2.hasPhoneStatePermission(context)) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        id = tm.getDeviceId();
                    }
                }
            } catch (Throwable e) {
                OdkLog.warnWithThrowable("getImei", e);
            }
            // Cached even when empty, so a permission granted later in the same process does not
            // change the value.
            imei = id == null ? "" : id;
        }
        return imei;
    }

    /**
     * The locally made device id: created on first use and kept in the SDK's preferences.
     */
    public static String getOmgId(Context context) {
        // Double-checked under the class lock, so two threads cannot create and store two
        // different ids. An empty value counts as unset.
        if (TextUtils.isEmpty(omgId)) {
            synchronized (CommonParams.class) {
                if (TextUtils.isEmpty(omgId)) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                    String id = prefs.getString("omgid", "");
                    if (TextUtils.isEmpty(id)) {
                        // A random UUID with its dashes removed, giving 32 hex characters. commit
                        // writes it synchronously, so the id is stored before any caller gets it.
                        id = UUID.randomUUID().toString().replace("-", "");
                        prefs.edit().putString("omgid", id).commit();
                    }
                    omgId = id;
                }
            }
        }
        return omgId;
    }

    /**
     * The business id paired with the device id; "" until one is stored.
     */
    public static String getOmgBizId(Context context) {
        // Not cached: the preferences are read on every call, and nothing here writes omgbizid.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("omgbizid", "");
    }

    public static void setQQNumber(String qq) {
        qqNumber = qq == null ? "" : qq;
    }

    public static String getQQNumber() {
        return qqNumber;
    }

    public static String queryDeviceTag(Context context) {
        return Build.TAGS == null ? "" : Build.TAGS;
    }

    public static String queryNetworkName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns "" when there is no telephony service, no operator name, or any failure.
            if (tm != null && tm.getNetworkOperatorName() != null) {
                return tm.getNetworkOperatorName();
            }
        } catch (Throwable e) {
            OdkLog.warnWithThrowable("queryNetworkName", e);
        }
        return "";
    }
}
