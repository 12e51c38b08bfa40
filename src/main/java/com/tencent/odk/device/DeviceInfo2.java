/*
 * Gathers device, network, storage, memory, CPU, sensor, WiFi, SIM and app-signature facts on
 * Android, each returned as a string or number. Most getX methods keep their result in a private
 * static field and call a matching queryX method only while that field is null or empty. So a
 * successful lookup is done once per process, and an empty or failed one is retried on the next
 * call. The query methods usually check the needed permission through hasPermission, catch
 * Throwable, log through OdkLog and fall back to "", null or 0 instead of throwing. Sizes are
 * mostly reported as "available/total" strings in units of 1,000,000 bytes. The static fields have
 * no locking; only deviceIdValue is volatile.
 */
package com.tencent.odk.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.odk.client.repository.vo.ScanResultComparator;
import com.tencent.odk.client.utils.CommonUtils;
import com.tencent.odk.client.utils.CpuInfo;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.client.utils.RootChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfo2
{
    /**
     * Value handed out by getCachedDeviceId; volatile so a write from one thread is seen by
     * readers on other threads. Starts empty.
     */
    private static volatile String deviceIdValue = "";

    /**
     * Per-process copy filled from deviceIdValue by getDeviceId and initDeviceId; while the source
     * is empty, this stays empty and is copied again on each call.
     */
    private static String deviceId = "";
    /**
     * Last telephony network type read by getNetworkType; keeps its previous value when the
     * TelephonyManager is null and is reset to 0 on error.
     */
    private static long networkType = 0;
    /**
     * Tri-state root flag: -1 means not yet checked, then 1 for rooted or 0 for not. After that
     * the check is never repeated.
     */
    private static long rooted = -1L;
    private static String romInfo;
    private static String externalStorage;
    private static String language;
    private static String timeZone;
    private static String connectionType;
    private static String memoryInfo;
    private static String cpuInfo;
    private static String packageName;
    private static String screenSize;
    private static String sdkVersion;
    private static String manufacturer;
    private static String deviceTag;
    private static String wifiJson;
    private static String subscriberId;
    private static String wifiScanResults;
    private static String dpi;
    private static String processName;

    // cached storage info (available / total)
    private static String simOperator;
    private static String launcherPackage;
    private static String sensorTypes;
    /**
     * Total RAM in bytes from /proc/meminfo, -1 until first read. A failed read stores 1, which is
     * positive, so it is then returned without retrying.
     */
    private static long totalMemory = -1L;
    private static String signatureSha1;
    private static String networkName;

    /**
     * Cache for getSimOperator, kept apart from the simOperator field, which holds the storage
     * figures.
     */
    private static String simOperator2;



    /**
     * 唯一设备识别码
     * 
     * @return
     */
    public static String getCachedDeviceId(final Context pContext)
    {
        // Ignores the context and returns whatever deviceIdValue currently holds, empty by
        // default.
        return deviceIdValue;
    }

    /**
     * 设备总容量
     * 
     * @return
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static long getTotalInternalMemorySize()
    {
        try
        {
            final File path = Environment.getDataDirectory();
            final StatFs stat = new StatFs(path.getPath());
            long blockSize = 0;
            long totalBlocks = 0;
            // Total bytes of the data partition as block count times block size. The
            // long-returning StatFs calls are used from API 18, the int ones before it.
            if (Build.VERSION.SDK_INT >= 18)
            {
                blockSize = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong();
            }
            else
            {
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
            }

            // Result stays in bytes, unlike getRomAvailableSpace. For example, 4096-byte blocks
            // times 7,000,000 blocks gives 28,672,000,000.
            final long res = totalBlocks * blockSize;
            return res;
        }
        catch (Exception e)
        {
            OdkLog.warnWithThrowable("getTotalInternalMemorySize", e);
        }

        // Any failure, such as StatFs rejecting the path, is logged and reported as 0 bytes.
        return 0;
    }

    /**
     * 总内存（读取 /proc/meminfo）
     * 
     * @return
     */
    private static long getTotalMemory()
    {
        // Returns the cached byte count once any positive value has been stored, including the
        // failure value 1.
        if (totalMemory > 0)
        {
            return totalMemory;
        }
        // Starts at 1 so that a missing line or failed read still yields a positive value, which
        // stops later rereads.
        long totalMemorySize = 1;
        final String str1 = "/proc/meminfo";
        String str2;
        try
        {
            final FileReader localFileReader = new FileReader(str1);
            final BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            str2 = localBufferedReader.readLine();
            if (null != str2)
            {
                // The first line looks like "MemTotal: 3882048 kB"; splitting on whitespace puts
                // the number at index 1, so the result is 3882048 * 1024 = 3,975,217,152 bytes.
                final String[] arrayOfString = str2.split("\\s+");
                // Multiplying the int by 1024L makes the product a long, so large kB counts do not
                // overflow.
                totalMemorySize = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;
            }
            localBufferedReader.close();
        }
        catch (Exception e)
        {
            OdkLog.errorWithThrowable("getTotalMemory", e);
        }

        totalMemory = totalMemorySize;
        return totalMemory;
    }

    /**
     * 设备剩余容量
     * 
     * @return
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static long getRomAvailableSpace()
    {
        try
        {
            final File path = Environment.getDataDirectory();
            final StatFs stat = new StatFs(path.getPath());
            long blockSize = 0;
            long availableBlocks = 0;
            // Free space of the data partition is available blocks times block size,
            // integer-divided by 1,000,000. Example: 4096-byte blocks with 2,500,000 free gives
            // 10,240,000,000 / 1,000,000 = 10240.
            if (Build.VERSION.SDK_INT >= 18)
            {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            }
            else
            {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }

            final long res = blockSize * availableBlocks / 1000000;
            return res;
        }
        catch (Exception e)
        {
            OdkLog.warnWithThrowable("getRomAvailableSpace", e);
        }

        // Errors are logged and show as 0.
        return 0;
    }

    /**
     * 获取SIM卡信息
     * 
     * @param context
     * @return
     */
    @SuppressWarnings("finally")
    public static final String getSimOperator(Context context)
    {
        // Queried only while the cache is null or empty, so a device with no SIM operator string
        // is asked again on every call.
        if (TextUtils.isEmpty(simOperator2))
        {
            simOperator2 = querySimOperator(context);
        }

        return simOperator2;
    }

    /**
     * 查询SIM卡信息
     * 
     * @param context
     * @return
     */
    @SuppressWarnings("finally")
    public static String querySimOperator(Context context)
    {
        String simOperator = "";
        try
        {
            // READ_PHONE_STATE is checked twice, first through hasPermission, which swallows
            // errors, then through hasPhoneStatePermission. Both must pass before the
            // TelephonyManager is used.
            final boolean permission =
                    hasPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (permission)
            {

                final boolean perm = hasPhoneStatePermission(context);
                if (perm)
                {
                    final TelephonyManager tm =
                            (TelephonyManager) context
                                    .getSystemService(Context.TELEPHONY_SERVICE);
                    if (null != tm)
                    {
                        simOperator = tm.getSimOperator();
                    }
                }
            }
            else
            {
                OdkLog.error("Could not get permission of android.permission.READ_PHONE_STATE");
            }
        }
        catch (Throwable e)
        {
            OdkLog.errorWithThrowable(e.getMessage(), e);
        }
        finally
        {
            // Returning inside finally means every path ends here: the operator string on success,
            // otherwise the initial empty string.
            return simOperator;
        }

    }

    /**
     * 获取 设备屏幕尺寸
     * 
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public static final String getScreenSize(Context context)
    {
        try
        {
            // Computed once as width*height of the default display in pixels, e.g. "1080*1920". On
            // error the cached value is returned, which is null before the first success.
            if (TextUtils.isEmpty(screenSize))
            {
                final DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm =
                        (WindowManager) context.getApplicationContext().getSystemService(
                                Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                screenSize = dm.widthPixels + "*" + dm.heightPixels;
            }

        }
        catch (Throwable e)
        {
            OdkLog.warnWithThrowable("getSr", e);
        }

        return screenSize;
    }

    /**
     * 获取SDK版本
     * 
     * @param context
     * @return
     */
    public static final String getSdkVersion(Context context)
    {
        // Fixed string; the context is not consulted and the field is overwritten on each call.
        sdkVersion = "5.1.9.020";
        return sdkVersion;
    }

    /**
     * 厂商（华为、小米……）
     * 
     * @param context
     * @return
     */
    public static final String getManufacturer(Context context)
    {
        // Read fresh from Build.MANUFACTURER on every call and copied into the field.
        manufacturer = Build.MANUFACTURER;
        return manufacturer;
    }

    /**
     * 设备型号（A706 、1503-M02...）
     * 
     * @param context
     * @return
     */
    public static final String getModel(Context context)
    {
        // Not cached; Build.MODEL is read directly on every call.
        return Build.MODEL;
    }

    /**
     * 获取网络名称
     * 
     * @param context
     * @return
     */
    public static final String getNetworkName(Context context)
    {
        if (TextUtils.isEmpty(networkName))
        {
            // Delegates to CommonParams.queryNetworkName. An empty or null answer leaves the cache
            // empty, so the next call asks again.
            networkName = CommonParams.queryNetworkName(context);
        }

        return networkName;
    }

    /**
     * 是否ROOT
     * 
     * @param context
     * @return
     */
    public static final long getRooted(Context context)
    {
        // RootChecker runs only on the first call; afterwards the stored 0 or 1 is returned.
        if (rooted < 0)
        {
            if (RootChecker.isDeviceRooted())
            {
                rooted = 1L;
            }
            else
            {
                rooted = 0L;
            }
        }

        return rooted;
    }

    /**
     * 获取设备时区
     * 
     * @param context
     * @return
     */
    public static final String getTimeZone(Context context)
    {
        if (TextUtils.isEmpty(timeZone))
        {
            // Caches the default time zone ID, e.g. "Asia/Shanghai", so later changes to the
            // default zone are not reflected.
            final TimeZone tz = TimeZone.getDefault();
            timeZone = tz.getID();
        }

        return timeZone;
    }

    /**
     * 获取语言缩写 （zh、en……）
     * 
     * @param context
     * @return
     */
    public static final String getLanguage2(Context context)
    {
        // Not cached: reads the current default locale's language code on every call, so a locale
        // change shows up at once.
        language = Locale.getDefault().getLanguage();
        return language;
    }



    /**
     * 链接类型
     * 
     * @param context
     * @return
     */
    public static final String getConnectionType(Context context)
    {
        // Queries the connection state on every call, and the field only keeps the latest answer.
        // getWifiJson calls this to decide whether to read WiFi details.
        connectionType = queryNetworkState(context);
        return connectionType;
    }

    /**
     * 查询链接类型
     * 
     * @param context
     * @return
     */
    public static String queryNetworkState(Context context)
    {
        // Stays empty when permissions are missing, no network is active, or the active network is
        // not connected.
        String network = "";
        try
        {
            final boolean permission = hasPermission(context, Manifest.permission.INTERNET);
            final boolean state = hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
            // Both INTERNET and ACCESS_NETWORK_STATE must be granted; otherwise an error is logged
            // and "" is returned.
            if (permission && state)
            {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if ((null != activeNetInfo) && activeNetInfo.isConnected())
                {
                    String typeName = activeNetInfo.getTypeName();
                    String extra = activeNetInfo.getExtraInfo();
                    if (null != typeName)
                    {
                        // Type names are matched case-insensitively and normalised to upper case,
                        // so "wifi" and "Wifi" both give "WIFI".
                        if (typeName.equalsIgnoreCase("WIFI"))
                        {
                            network = "WIFI";
                        }
                        else if (typeName.equalsIgnoreCase("MOBILE"))
                        {
                            network = "MOBILE";
                        }
                        else
                        {
                            // not wifi || mobile: use the extra info if present, else the type name
                            network = typeName;

                            if (null != extra)
                            {
                                if (extra.trim().length() > 0)
                                {
                                    network = extra;
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                OdkLog.error("can not get the permission of android.permission.ACCESS_WIFI_STATE");
            }
        }
        catch (Throwable e)
        {
            OdkLog.errorWithThrowable(e.getMessage(), e);
        }

        return network;
    }

    /**
     * 内存信息：可用内存/总内存
     * 
     * @param context
     * @return
     */
    public static final String getMemoryInfo(Context context)
    {
        if (TextUtils.isEmpty(memoryInfo))
        {
            // Cached after the first non-empty answer, so available memory keeps the value it had
            // on that first call.
            memoryInfo = queryMemoryInfo(context);
        }

        return memoryInfo;
    }

    /**
     * 查询内存信息
     * 
     * @param context
     * @return
     */
    public static String queryMemoryInfo(Context context)
    {
        try
        {
            // Both figures are bytes integer-divided by 1,000,000. For example, 1,500,000,000
            // available and 3,975,217,152 total give "1500/3975".
            final long availableMemory = getAvailableMemory(context) / 1000000;
            final long totalMemory = getTotalMemory() / 1000000;
            return availableMemory + "/" + totalMemory;

        }
        catch (Throwable e)
        {
            OdkLog.errorWithThrowable("getSystemMemory", e);
            // getAvailableMemory can throw, for example when the ActivityManager is null. The
            // error is logged and null returned, which leaves the cache empty for a retry.
            return null;
        }

    }

    /**
     * CPU信息
     * 
     * @param context
     * @return
     */
    public static final String getCpuInfo(Context context)
    {
        if (TextUtils.isEmpty(cpuInfo))
        {
            // The JSON is serialised once. Even an empty object's toString is non-empty, so a
            // failed first build is cached and not retried.
            final JSONObject json = buildCpuInfo(context);
            cpuInfo = json.toString();
        }

        return cpuInfo;
    }

    /**
     * 查询CPU信息
     * 
     * @param context
     * @return
     */
    public static JSONObject buildCpuInfo(Context context)
    {
        // Keys are n for core count, na for a non-empty CPU name, and fx and fn for maximum and
        // minimum frequency integer-divided by 1,000,000. Frequencies of 0 or less are omitted.
        final JSONObject localJSONObject = new JSONObject();
        try
        {
            final int cpuNumCores = CpuInfo.getCpuNumCores();
            localJSONObject.put("n", cpuNumCores);

            // CPU name
            final String cpuName = CpuInfo.getCpuName();
            if (null != cpuName)
            {
                // cpuName is not null
                if (cpuName.length() > 0)
                {
                    localJSONObject.put("na", cpuName);
                }
            }

            // CPU frequency
            final int maxCpuFreq = CpuInfo.getMaxCpuFreq();
            if (maxCpuFreq > 0)
            {
                localJSONObject.put("fx", maxCpuFreq / 1000000);
            }

            final int minCpuFreq = CpuInfo.getMinCpuFreq();
            if (minCpuFreq > 0)
            {
                localJSONObject.put("fn", minCpuFreq / 1000000);
            }
        }
        catch (Throwable e)
        {
            // A throw partway through keeps the keys already put, so the object may hold only some
            // of them.
            OdkLog.errorWithThrowable("get cpu error", e);
        }

        return localJSONObject;
    }

    /**
     * 传感器类型
     * 
     * @param context
     * @return
     */
    public static final String getSensorTypes(Context context)
    {
        // Below API 14 no query is made and the field, null by default, is returned.
        if (TextUtils.isEmpty(sensorTypes) && (Build.VERSION.SDK_INT >= 14))
        {
            sensorTypes = querySensorTypes(context);
        }
        return sensorTypes;
    }

    /**
     * 查询传感器类型
     * 
     * @param context
     * @return
     */
    public static String querySensorTypes(Context context)
    {
        // Returns "" when the SensorManager or sensor list is unavailable or an error occurs.
        String types = "";
        try
        {
            SensorManager localSensorManager =
                    (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (null != localSensorManager)
            {
                // -1 is Sensor.TYPE_ALL, so every sensor on the device is listed.
                List localSensorList = localSensorManager.getSensorList(-1);
                if (localSensorList != null)
                {
                    int i = 0;
                    // The capacity of ten characters per sensor is only a sizing hint for the
                    // builder.
                    final StringBuilder localStringBuilder =
                            new StringBuilder(10 * localSensorList.size());
                    // Writes each sensor's numeric type with commas between and none at the end;
                    // types 1, 4 and 2 give "1,4,2".
                    while (i < localSensorList.size())
                    {
                        localStringBuilder.append(((Sensor) localSensorList.get(i)).getType());
                        if (i != localSensorList.size() - 1)
                        {
                            localStringBuilder.append(",");
                        }
                        i++;
                    }
                    types = localStringBuilder.toString();
                }
            }
        }
        catch (Throwable e)
        {
            OdkLog.errorWithThrowable(e.getMessage(), e);
        }
        return types;
    }

    /**
     * 获取SubscriberId
     * 
     * @param context
     * @return
     */
    public static String getSubscriberId2(Context context)
    {
        if (TextUtils.isEmpty(subscriberId))
        {
            // isEmpty is true for both null and "", so any failed lookup is repeated on the next
            // call.
            subscriberId = querySubscriberId(context);
        }
        return subscriberId;
    }

    /**
     * 查询SubscriberId
     * 
     * @param context
     * @return
     */
    public static String querySubscriberId(Context context)
    {
        // There are three outcomes. The subscriber ID is returned when readable, null when
        // READ_PHONE_STATE is granted but the second check fails or no ID comes back, and "" when
        // the permission is missing or an error is thrown.
        String imsi = null;
        try
        {
            final boolean permission =
                    hasPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (permission)
            {

                boolean hasPermission = hasPhoneStatePermission(context);
                if (hasPermission)
                {
                    TelephonyManager localTelephonyManager =
                            (TelephonyManager) context
                                    .getSystemService(Context.TELEPHONY_SERVICE);
                    imsi = localTelephonyManager.getSubscriberId();
                }

                if (null != imsi)
                {
                    return imsi;
                }
                else
                {
                    return null;
                }
            }
        }
        catch (Throwable e)
        {
            OdkLog.errorWithThrowable(e.getMessage(), e);
        }
        return "";
    }

    /**
     * 当前APP包名
     * 
     * @param context
     * @return
     */
    public static final String getPackageName2(Context context)
    {

        // Not cached; the field is overwritten each call with the application context's package
        // name.
        packageName = context.getApplicationContext().getPackageName();

        return packageName;
    }

    /**
     * 获取设备ID
     * 
     * @param context
     * @return
     */
    public static final String getDeviceId(Context context)
    {
        // Copies deviceIdValue only while the local copy is empty; once it is non-empty, later
        // changes to deviceIdValue are not picked up.
        if (TextUtils.isEmpty(deviceId))
        {
            deviceId = getCachedDeviceId(context);
        }

        return deviceId;
    }

    /**
     * Initialize device id.
     * 
     * @param ctx
     */
    public static void initDeviceId(final Context ctx)
    {
        // Performs the same copy as getDeviceId but returns nothing.
        if (TextUtils.isEmpty(deviceId))
        {
            deviceId = getCachedDeviceId(ctx);
        }
    }

    /**
     * 网络类型
     * 
     * @param context
     * @return
     */
    public static final long getNetworkType(Context context)
    {
        // Read fresh on each call from TelephonyManager.getNetworkType. If the manager is null,
        // the previous value is returned unchanged, 0 at first.
        try
        {
            Context tcontext = context.getApplicationContext();
            TelephonyManager tm = (TelephonyManager) tcontext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null)
            {
                networkType = tm.getNetworkType();
            }
        }
        catch (Throwable t)
        {
            networkType = 0;
        }
        return networkType;

    }

    /**
     * 固定为1
     * 
     * @param context
     * @return
     */
    public static final long getStaticFlag(Context context)
    {
        // Always 1, whatever the context.
        return (long) 1;
    }

    /**
     * 获得操作系统版本
     * 
     * @param context
     * @return
     */
    public static final String getOsVersion(Context context)
    {
        // API level as a decimal string, e.g. "28", not the release name.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * ROM存储信息
     * 
     * @param context
     * @return
     */
    public static final String getRomInfo(Context context)
    {
        if (TextUtils.isEmpty(romInfo))
        {
            // Fills the cache from getStorageInfo, which also keeps its own copy in the
            // simOperator field, so the figures are computed once.
            romInfo = getStorageInfo();
        }

        return romInfo;
    }

    /**
     * Wifi信息
     * 
     * @param pContext
     * @return
     */
    public static final String getWifiJson(Context pContext)
    {
        // WiFi details are read only while the current connection type is "WIFI". On other
        // connections the previously stored JSON is returned, or null if none was stored.
        boolean isConnectionTypeByWiFi = TextUtils.equals(getConnectionType(pContext), "WIFI");
        if (isConnectionTypeByWiFi)
        {
            try
            {
                JSONObject json = new JSONObject();

                String wifiBssid = getWifiBssid(pContext);
                // putOpt skips null values, so a missing BSSID or SSID leaves its key out instead
                // of storing null.
                json.putOpt("bs", wifiBssid);
                String wifiSsid = getWifiSsid(pContext);
                json.putOpt("ss", wifiSsid);

                // Only a non-empty object replaces the stored JSON; if both lookups return null,
                // the older value stays.
                if (json.length() > 0)
                {
                    // ss: wifi ssid
                    // bs: wifi bssid
                    wifiJson = json.toString();
                }
            }
            catch (Throwable ex)
            {
                OdkLog.errorWithThrowable(ex.getMessage(), ex);
            }
        }

        return wifiJson;
    }


    /**
     * 设备标签
     * 
     * @param context
     * @return
     */
    public static final String getDeviceTag(Context context)
    {
        if (TextUtils.isEmpty(deviceTag))
        {
            // Delegates to CommonParams.queryDeviceTag and caches the first non-empty answer.
            deviceTag = CommonParams.queryDeviceTag(context);
        }

        return deviceTag;
    }

    /**
     * WIFI扫描下的device信息
     * 
     * @param context
     * @return
     */
    public static final String getWifiScanResults(Context context)
    {
        if (TextUtils.isEmpty(wifiScanResults))
        {
            // Takes at most 10 networks. A null or empty result leaves the cache empty, so the
            // scan results are read again next time.
            JSONArray results = queryWifiScanResults(context, 10);
            if ((null != results) && (results.length() > 0))
            {
                wifiScanResults = results.toString();
            }
        }

        return wifiScanResults;
    }

    /**
     * 外部存储信息
     * 
     * @param context
     * @return
     */
    public static final String getExternalStorage(Context context)
    {
        if (TextUtils.isEmpty(externalStorage))
        {
            // Caches the first non-empty "available/total" string. A null from a missing
            // permission, an unmounted card or an error is retried on the next call.
            externalStorage = queryExternalStorage(context);
        }

        return externalStorage;
    }

    /**
     * 获取当前进程名
     * 
     * @param context
     * @return
     */
    public static final String getProcessName(Context context)
    {
        if (TextUtils.isEmpty(processName))
        {
            // Caches the first non-empty name; a "" from a failed lookup causes a retry on the
            // next call.
            processName = queryProcessName(context);
        }

        return processName;
    }

    /**
     * DPI
     * 
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public static final String getDpi(Context context)
    {
        try
        {
            if (TextUtils.isEmpty(dpi))
            {
                final DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm =
                        (WindowManager) context.getApplicationContext().getSystemService(
                                Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                // xdpi and ydpi are floats, so the cached value looks like "440.0*440.0". On error
                // the previous value is returned, null at first.
                dpi = dm.xdpi + "*" + dm.ydpi;
            }

        }
        catch (Throwable e)
        {
            OdkLog.warnWithThrowable("getDpi", e);
        }

        return dpi;
    }

    /**
     * 存储使用率：ROM Availale / ROM Total
     * 
     * @return
     */
    public static String getStorageInfo()
    {
        // The simOperator field here caches the storage string, not a SIM value.
        if (!TextUtils.isEmpty(simOperator))
        {
            return simOperator;
        }
        // Available space comes back already divided by 1,000,000 while the total is in bytes, so
        // only the total is divided here. Both end up in the same unit, e.g. "10240/28672".
        long availableSpace = getRomAvailableSpace();
        long totalSize = getTotalInternalMemorySize();
        totalSize = totalSize / 1000000;
        simOperator = availableSpace + "/" + totalSize;
        return simOperator;
    }


    /**
     * 桌面启动器包名
     * 
     * @param context
     * @return
     */
    public static String getLauncherPackageName(Context context)
    {
        // Returns a non-empty cached name straight away; a null or "" from the query is retried on
        // the next call.
        if (!TextUtils.isEmpty(launcherPackage))
        {
            return launcherPackage;
        }

        launcherPackage = queryLauncherPackageName(context);

        return launcherPackage;
    }

    /**
     * 查询桌面启动器包名
     * 
     * @param context
     * @return
     */
    public static String queryLauncherPackageName(Context context)
    {
        if (null == context)
        {
            return null;
        }
        try
        {
            // Resolving MAIN with category HOME yields the activity the system would open for the
            // home screen.
            final Intent localIntent = new Intent("android.intent.action.MAIN");
            localIntent.addCategory("android.intent.category.HOME");

            final PackageManager localPackageManager = context.getPackageManager();
            ResolveInfo packageInfo = null;

            packageInfo = localPackageManager.resolveActivity(localIntent, 0);
            if (null == packageInfo)
            {
                // no result.
                return null;
            }

            if (null == packageInfo.activityInfo)
            {
                // no result.
                return null;
            }

            if (packageInfo.activityInfo.packageName.equals("android"))
            {
                // no default launcher
                return null;
            }

            return packageInfo.activityInfo.packageName;

        }
        catch (Throwable e)
        {
            OdkLog.warnWithThrowable("getLauncherPackageName", e);
            return null;
        }
    }


    /**
     * 扫描到的wifi信息
     * 
     * @param context
     * @param maxCount 最多返回的结果数
     */
    public static JSONArray queryWifiScanResults(Context context, int maxCount)
    {
        try
        {
            final boolean permission = hasPermission(context, Manifest.permission.INTERNET);
            final boolean state =
                    hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);

            final boolean coarseLocation =
                    hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            final boolean fineLocation =
                    hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            // Needs INTERNET, ACCESS_NETWORK_STATE and at least one of the coarse or fine location
            // permissions.
            if (permission && state && (coarseLocation || fineLocation))
            {
                JSONArray scanResults = new JSONArray();
                WifiManager localWifiManager =
                        (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                if (localWifiManager != null)
                {
                    List<ScanResult> scanned = localWifiManager.getScanResults();
                    if ((scanned != null) && (scanned.size() > 0))
                    {
                        // Sorts the returned list in place with ScanResultComparator before taking
                        // the first maxCount entries, so the comparator decides which networks are
                        // kept.
                        Collections.sort(scanned, new ScanResultComparator());
                        for (int i = 0; i < scanned.size() && i < maxCount; i++)
                        {
                            ScanResult scanInfo = scanned.get(i);
                            // dBm holds ScanResult.level. For example, maxCount 10 over 25 scan
                            // results yields 10 objects.
                            JSONObject json = new JSONObject();
                            {
                                json.put("bs", scanInfo.BSSID);// bssid
                                json.put("ss", scanInfo.SSID);// ssid
                                json.put("dBm", scanInfo.level);
                            }

                            scanResults.put(json);
                        }
                        return scanResults;
                    }
                }
            }
            else
            {
                OdkLog.warn("can not get the permisson of get wifi scan result");
            }
        }
        catch (Throwable e)
        {
            OdkLog.errorWithThrowable("isWifiNet error", e);
        }

        // Returns null, not an empty array, when permissions are missing, there is no WifiManager,
        // there are no results, or an error occurs.
        return null;
    }

    /**
     * 判断是否有某权限
     * 
     * @param context
     * @param permission android.permission.INTERNET
     * @return
     */
    public static boolean hasPermission(Context context, String permission)
    {
        // Checks against this app's own package, so it reports what the host app has been granted;
        // any exception counts as not granted.
        boolean result = false;
        try
        {
            if (android.content.pm.PackageManager.PERMISSION_GRANTED == context
                    .getPackageManager().checkPermission(permission,
                            context.getPackageName()))
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }
        catch (Throwable tr)
        {
            OdkLog.errorWithThrowable("checkPermission error", tr);
            result = false;
        }

        return result;
    }

    /**
     * 获取当前的网络连接信息
     * 
     * @param context
     * @return
     */
    public static WifiInfo getWifiConnectionInfo(Context context)
    {
        WifiInfo wifiInfo = null;
        // Without ACCESS_WIFI_STATE no WifiManager call is made and null is returned.
        boolean result = hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
        if (result)
        {
            Context tContext = context.getApplicationContext();
            try
            {
                WifiManager wifiManager =
                        (WifiManager) tContext.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null)
                {
                    wifiInfo = wifiManager.getConnectionInfo();
                }
            }
            catch (Throwable t)
            {
                OdkLog.errorWithThrowable("getWifiInfo", t);
            }
        }

        return wifiInfo;
    }

    /**
     * wifi bssid
     * 
     * @return
     */
    public static String getWifiBssid(Context context)
    {
        try
        {
            // Returns null when getWifiConnectionInfo yields null, including when
            // ACCESS_WIFI_STATE is missing.
            WifiInfo wifiInfo = getWifiConnectionInfo(context);
            if (wifiInfo != null)
            {
                return wifiInfo.getBSSID();
            }
        }
        catch (Throwable t)
        {
            OdkLog.errorWithThrowable("encode error", t);
        }
        return null;
    }

    /**
     * wifi ssid
     * 
     * @return
     */
    public static String getWifiSsid(Context context)
    {
        try
        {
            WifiInfo wifiInfo = getWifiConnectionInfo(context);
            if (wifiInfo != null)
            {
                // The value is passed on as WifiInfo.getSSID returns it, with no quote stripping.
                return wifiInfo.getSSID();
            }
        }
        catch (Throwable t)
        {
            OdkLog.errorWithThrowable("encode error", t);
        }
        return null;
    }



    /**
     * 外部存储：可用空间/总空间（M）
     * 
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static String queryExternalStorage(Context context)
    {
        try
        {
            // Requires WRITE_EXTERNAL_STORAGE and a mounted card; otherwise null is returned.
            boolean result = hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (result)
            {
                String state = Environment.getExternalStorageState();
                if ((state != null) && state.equals(Environment.MEDIA_MOUNTED))
                {
                    String sdcard = Environment.getExternalStorageDirectory().getPath();
                    if (sdcard != null)
                    {
                        StatFs statfs = new StatFs(sdcard);
                        long blockSize = 0;
                        long totalBlocks = 0;
                        if (Build.VERSION.SDK_INT >= 18)
                        {
                            blockSize = statfs.getBlockCountLong();
                            totalBlocks = statfs.getBlockSizeLong();
                        }
                        else
                        {
                            blockSize = statfs.getBlockCount();
                            totalBlocks = statfs.getBlockSize();
                        }
                        // sdCardSize is the block count times the block size, integer-divided by
                        // 1,000,000. For example, 15,000,000 blocks of 4096 bytes give 61440.
                        long sdCardSize = (blockSize * totalBlocks) / 1000000;

                        // getExternalAvailableSpace repeats the permission and mount checks and
                        // gives 0 on failure, so the result can read "0/61440".
                        String result1 =
                                getExternalAvailableSpace(context) + "/" + sdCardSize;
                        return result1;
                    }
                }
            }
            else
            {
                OdkLog.warn("can not get the permission of android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }
        catch (Throwable e)
        {
            OdkLog.errorWithThrowable(e.getMessage(), e);
        }

        return null;
    }

    /**
     * sd卡剩余空间
     * 
     * @param context
     * @return 剩余空间（M），无权限、未挂载或出错时为0
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static long getExternalAvailableSpace(Context context)
    {
        try
        {
            boolean result = hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (result)
            {
                String state = Environment.getExternalStorageState();
                if ((state != null) && state.equals(Environment.MEDIA_MOUNTED))
                {
                    String sdcard = Environment.getExternalStorageDirectory().getPath();
                    if (sdcard != null)
                    {
                        StatFs statfs = new StatFs(sdcard);
                        long blockSize = 0;
                        long availableBlocks = 0;
                        if (Build.VERSION.SDK_INT >= 18)
                        {
                            blockSize = statfs.getBlockSizeLong();
                            availableBlocks = statfs.getAvailableBlocksLong();
                        }
                        else
                        {
                            blockSize = statfs.getBlockSize();
                            availableBlocks = statfs.getAvailableBlocks();
                        }
                        // Free space is available blocks times block size, integer-divided by
                        // 1,000,000, in the same unit as the total in queryExternalStorage.
                        long availableSpace = (blockSize * availableBlocks) / 1000000;
                        return availableSpace;
                    }
                }
            }
            else
            {
                OdkLog.warn("can not get the permission of android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }
        catch (Throwable e)
        {
            OdkLog.errorWithThrowable(e.getMessage(), e);
        }

        return 0;
    }

    /**
     * 使用shell命令查看当前进程名
     * 
     * @param context
     * @param pid
     * @return
     */
    private static String getCurProcessNameByShell(Context context, String pid)
    {
        BufferedReader br = null;
        Process process = null;
        // Defaults to the package name, which is returned when no ps line matches or the command
        // fails.
        String processName = context.getPackageName();
        try
        {
            process = Runtime.getRuntime().exec("ps");
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while (null != (line = br.readLine()))
            {
                // Uses the first line that contains the pid text anywhere, then takes everything
                // after the last space, trimmed, as the name.
                if (line.contains(pid))
                {
                    String temp = line.substring(line.lastIndexOf(" "));
                    temp = temp.trim();
                    processName = temp;

                    return processName;
                }

            }

        }
        catch (Throwable e1)
        {
            OdkLog.errorWithThrowable("getCurProcessNameByShell", e1);
        }
        finally
        {
            // Kills the ps process and closes the reader on every exit, including the early return
            // inside the loop.
            if (null != process)
            {
                process.destroy();
            }
            CommonUtils.closeQuietly(br);
        }

        return processName;
    }

    /**
     * 查询当前进程名
     * 
     * @param context
     * @return
     */
    public static String queryProcessName(Context context)
    {
        int pid = android.os.Process.myPid();
        try
        {
            ActivityManager manager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> preList = manager.getRunningAppProcesses();
            if (preList == null)
            {
                // When the running-process list is null, the name is taken from ps output instead.
                return getCurProcessNameByShell(context, pid + "");
            }
            for (ActivityManager.RunningAppProcessInfo process : preList)
            {
                if (process.pid == pid)
                {
                    return process.processName;
                }
            }

        }
        catch (Exception e)
        {
            OdkLog.errorWithThrowable("getCurProcessName", e);
        }

        // Reached when no running process has this pid or an exception occurs.
        return "";
    }

    /**
     * 可用内存 byte
     * 
     * @param context
     * @return
     */
    public static long getAvailableMemory(Context context)
    {
        // availMem is in bytes. A null ActivityManager makes this throw, and callers such as
        // queryMemoryInfo catch it.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * 当前虚拟机的空闲内存
     * 
     * @return
     */
    public static long getFreeMemory()
    {
        Runtime rt = Runtime.getRuntime();
        // Free heap of this VM, not system RAM.
        return rt.freeMemory();
    }

    /**
     * 判断 permission.READ_PHONE_STATE
     * 
     * @param context
     * @return
     */
    public static boolean hasPhoneStatePermission(Context context)
    {
        // Same check as hasPermission for READ_PHONE_STATE, but without a catch, so an exception
        // reaches the caller.
        PackageManager packageManager = context.getPackageManager();
        String permission = Manifest.permission.READ_PHONE_STATE;
        String name = context.getPackageName();

        return packageManager.checkPermission(permission, name) == PackageManager.PERMISSION_GRANTED;
    }

    public static final String getSignatureSha1(final Context pContext)
    {
        // The signature is computed once; a "" from a failed query is retried on the next call.
        if (TextUtils.isEmpty(signatureSha1))
        {
            signatureSha1 = querySignatureSha1(pContext);
        }
        return signatureSha1;
    }


    public static String querySignatureSha1(final Context pContext)
    {
        // Result is the hex SHA-1 of the first signing certificate, as upper-case byte pairs
        // joined by colons; "" when the package, signatures or digest are unavailable.
        String rtnStr = "";
        Context appContext = pContext.getApplicationContext();
        try
        {
            final PackageManager packageManager = appContext.getPackageManager();
            final PackageInfo packageInfo =
                    packageManager.getPackageInfo(appContext.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            if (null == packageInfo)
            {
                OdkLog.error("packageInfo is null ");
                return rtnStr;
            }

            final Signature[] signatures = packageInfo.signatures;
            if (null == signatures || signatures.length == 0)
            {
                OdkLog.error("signatures is null");
                return rtnStr;
            }
            // Only the first signature is used when several are present.
            final byte[] cert = signatures[0].toByteArray();

            // SHA1
            final MessageDigest md = MessageDigest.getInstance("SHA1");
            final byte[] publicKey = md.digest(cert);
            final StringBuffer hexString = new StringBuffer();
            final int publicKeyLength = publicKey.length;
            for (int i = 0; i < publicKeyLength; i++)
            {
                // 0xFF & keeps the byte unsigned, and a single hex digit gets a leading 0, so byte
                // 0x0A becomes "0A" and -1 becomes "FF". The 20 digest bytes give 59 characters.
                final String appendString =
                        Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);
                if (appendString.length() == 1)
                {
                    hexString.append("0");
                }

                hexString.append(appendString);
                if (i != publicKeyLength - 1)
                {
                    hexString.append(":");
                }
            }
            rtnStr = hexString.toString();

        }
        catch (PackageManager.NameNotFoundException e)
        {
            OdkLog.errorWithThrowable("getCurAppSHA1Signature", e);
        }
        catch (NoSuchAlgorithmException e)
        {
            OdkLog.errorWithThrowable("getCurAppSHA1Signature", e);
        }
        catch (Throwable e)
        {
            OdkLog.errorWithThrowable("getCurAppSHA1Signature", e);
        }

        return rtnStr;
    }

}
