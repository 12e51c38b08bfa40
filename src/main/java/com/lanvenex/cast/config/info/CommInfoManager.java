/*
 * Holds client-wide info: properties read from the bundled config/config.ini asset, plus
 * URL-encoded device fields from Build, and assembles them into the query string sent with
 * requests. It is a lazily created singleton, and load(context) must run before the property
 * getters. Without it the getters return defaults (empty, -1 or the default domain), and because
 * their caches stay empty they retry on the next call. Most getters cache their first non-empty
 * result, so later changes are not seen. The full query string is cached after its first complete
 * build and reused.
 */
package com.lanvenex.cast.config.info;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.DeviceInfoUtils;
import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.cast.business.app.EnvConfig;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

public class CommInfoManager {
    private static final String TAG = "CommInfoManager";
    /**
     * volatile lets double-checked locking publish a fully constructed instance to other threads.
     */
    private static volatile CommInfoManager sInstance;
    private String pt = "";
    private String pr = "";
    /**
     * Filled only by load; a second load adds keys to the existing ones rather than replacing
     * them.
     */
    private Properties mProperties = new Properties();
    /**
     * -1 means not read yet; getChannel keeps retrying until a non-empty CHANNEL value has been
     * parsed.
     */
    private int channel = -1;
    private String licenseTag = "";
    private String model = "";
    private String board = "";
    private String device = "";
    private String manufacturer = "";
    private String videoDomain = "";
    /**
     * Empty until buildQueryString completes its encoding steps; once set it is reused by
     * getQueryParams.
     */
    private String queryParams = "";
    private String entryModule = "";

    public static CommInfoManager getInstance() {
        if (sInstance == null) {
            synchronized (CommInfoManager.class) {
                if (sInstance == null) {
                    sInstance = new CommInfoManager();
                }
            }
        }
        return sInstance;
    }

    private CommInfoManager() {
    }

    /**
     * A null context leaves the properties as they were. Failure to open or parse the asset is
     * logged and swallowed, and the getters then fall back to their defaults.
     */
    public void load(Context context) {
        if (context == null) {
            return;
        }

        try (InputStream is = context.getAssets().open("config/config.ini")) {
            mProperties.load(is);
        } catch (Exception e) {
            PLog.error(TAG, "failed to load config: " + e);
        }
    }

    public int getChannel() {
        if (channel < 0) {
            String str = mProperties.getProperty("CHANNEL", "");
            if (!TextUtils.isEmpty(str)) {
                // A CHANNEL value that is not numeric throws NumberFormatException out of this
                // method.
                channel = Integer.parseInt(str);
            }
        }

        return channel;
    }

    public String getCrashHost() {
        return mProperties.getProperty("CRASH_HOST", "");
    }

    public String getDevice() {
        if (TextUtils.isEmpty(device)) {
            try {
                // Encoded here so it can go straight into the query string; if encoding fails the
                // field stays empty and the next call retries.
                device = URLEncoder.encode(Build.DEVICE, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                PLog.error(TAG, "get device failed with exception:" + e);
            }
        }

        return device;
    }

    public String getEntryModule() {
        if (TextUtils.isEmpty(entryModule)) {
            entryModule = mProperties.getProperty("ENTRY_MODULE", "");
        }
        return entryModule;
    }

    public String getLicenseTag() {
        if (TextUtils.isEmpty(licenseTag)) {
            licenseTag = mProperties.getProperty("LICENSE_TAG", "");
        }
        return licenseTag;
    }

    public String getManufacturer() {
        if (TextUtils.isEmpty(manufacturer)) {
            try {
                manufacturer = URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                PLog.error(TAG, "get manufacturer failed with exception:" + e);
            }
        }

        return manufacturer;
    }

    public String getModel() {
        if (TextUtils.isEmpty(model)) {
            try {
                model = URLEncoder.encode(Build.MODEL, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                PLog.error(TAG, "get model failed with exception:" + e);
            }
        }

        return model;
    }

    public String getPr() {
        if (TextUtils.isEmpty(pr)) {
            pr = mProperties.getProperty("PR", "");
        }
        return pr;
    }

    public String getPt() {
        if (TextUtils.isEmpty(pt)) {
            pt = mProperties.getProperty("PT", "");
        }
        return pt;
    }

    public String getVideoDomain() {
        if (TextUtils.isEmpty(videoDomain)) {
            // The default domain is used when the key is absent. In the debug environment it gets
            // a "1." prefix, so api.cast.example becomes 1.api.cast.example. The value is cached
            // once non-empty, so only setVideoDomain changes it afterwards.
            videoDomain = mProperties.getProperty("VIDEO_DOMAIN", "api.cast.example"); // 接口域名
            if (EnvConfig.isEnvDebug()) {
                videoDomain = "1." + videoDomain;
            }
        }
        return videoDomain;
    }

    /**
     * Only the exact string "1" counts as changed; an absent key or any other value gives false.
     */
    public boolean isLicenseChanged() {
        String str = mProperties.getProperty("LICENSE_CHANGE", "");
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return TextUtils.equals(str, "1");
    }

    /**
     * 设置域名的前缀
     */
    public void setVideoDomain(boolean useProxy) {
        // Unlike getVideoDomain, this always overwrites the cache, and the prefix is chosen by
        // useProxy instead of the debug environment.
        videoDomain = mProperties.getProperty("VIDEO_DOMAIN", "api.cast.example");
        if (useProxy) {
            videoDomain = "1." + videoDomain;
        }
    }

    public String getProperty(String key) {
        return mProperties.getProperty(key, "");
    }


    public String getBoard() {
        if (TextUtils.isEmpty(board)) {
            try {
                board = URLEncoder.encode(Build.BOARD, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                PLog.error(TAG, "get board failed with exception:" + e);
            }
        }
        return board;
    }

    public String buildQueryString(boolean encode) {
        Context context = AppContext.getContext();
        return getQueryParams(context, encode);
    }

    public String getPlaceholder() {
        return "";
    }

    public String getQueryParams(Context context, boolean encode) {
        try {
            // A cached string is returned directly. With encode it is URL-encoded again on every
            // call, so "&" becomes %26 and "=" becomes %3D.
            if (!TextUtils.isEmpty(queryParams)) {
                return encode ? URLEncoder.encode(queryParams, "UTF-8") : queryParams;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Reached only when nothing is cached yet; the string is built from the configured PR and
        // PT.
        String pr = getPr();
        String pt = getPt();
        return buildQueryString(context, pr, pt, encode);
    }

    /**
     * Always rebuilds and overwrites queryParams, including when the caller passes its own PR/PT
     * values.
     */
    public String buildQueryString(Context context, String strPR, String strPT, boolean encode) {
        String chID = String.valueOf(getChannel());
        int w = DeviceInfoUtils.getScreenWidth(context);
        int h = DeviceInfoUtils.getScreenHeight(context);
        // Resolution as width*height, for example 1920*1080; URLEncoder leaves the "*" unchanged.
        String RL = w + "*" + h;

        StringBuilder builder = new StringBuilder();
        builder.append("QV=1");
        builder.append("&PR=").append(strPR);
        builder.append("&PT=").append(strPT);
        builder.append("&CHID=").append(chID);

        // Snapshot of the first four parameters. It is returned as the fallback if encoding below
        // fails, and then lacks RL and the version fields.
        String tmpQueryParams = builder.toString();
        try {
            String ver = PackageUtils.getAppVersionName(context);
            String versionCodeBuild = "0";
            if (ver != null) {
                String[] versionCodeBreakdown = ver.split("\\.");
                if (versionCodeBreakdown.length > 3) {
                    versionCodeBuild = versionCodeBreakdown[3];
                    ver = versionCodeBreakdown[0] + "." + versionCodeBreakdown[1] + "." + versionCodeBreakdown[2];
                }
            } else {
                ver = "";
            }

            String tmpRL = URLEncoder.encode(RL, "UTF-8");
            builder.append("&RL=").append(tmpRL);
            builder.append("&VN=").append(URLEncoder.encode(ver, "UTF-8"));
            builder.append("&VN_CODE=").append(PackageUtils.getAppVersionCode(context));
            builder.append("&SV=").append(URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
            // DV, MD, BD and MF come already URL-encoded from their getters, so they are appended
            // as is; PR, PT and CHID are not encoded.
            builder.append("&DV=").append(getDevice());
            builder.append("&VN_BUILD=").append(versionCodeBuild);
            builder.append("&MD=").append(getModel());
            builder.append("&BD=").append(getBoard());
            builder.append("&MF=").append(getManufacturer());

            // Cached before the optional extra encoding, so the cache always holds the unencoded
            // form.
            queryParams = builder.toString();
            if (encode) {
                return URLEncoder.encode(queryParams, "UTF-8");
            }
            return queryParams;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return tmpQueryParams;
    }

}
