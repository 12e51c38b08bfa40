/*
 * Network helpers for Android. Static methods read the active connection from ConnectivityManager,
 * Wi-Fi details from WifiManager and MAC addresses from NetworkInterface, and they return null, -1
 * or "Unknown" instead of throwing. The two MAC lookups are cached in static fields after their
 * first non-empty result. A lazily created singleton owns a Volley queue for string GETs and an
 * OkHttp client for streamed file downloads, and both report results through CallbackData.
 */
package com.lanvenex.remotedevicehelp.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanvenex.aiagent.base.log.Logger;
import com.lanvenex.common.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class NetworkUtils {

    private static final String TAG = "NetworkUitls";
    private static final String UNKNOWN = "Unknown";
    private static NetworkUtils _instance;

    protected RequestQueue mQueue;
    private Context context;

    /**
     * Holds only the most recent download's call, so cancelDownload cannot reach a download
     * started before it.
     */
    protected Call mCall;
    protected OkHttpClient mOkHttpClient;
    /**
     * MAC caches, filled on the first lookup and reused while non-empty. "Unknown" counts as
     * non-empty, so a failed lookup is cached too and never retried.
     */
    private static String sEthMacAddress;
    private static String sWifiMacAddress;

    private NetworkUtils(Context context) {
        // Keeping the application context means the singleton does not hold on to a shorter-lived
        // context such as an activity.
        this.context = context.getApplicationContext();
        mQueue = Volley.newRequestQueue(context);
        mOkHttpClient = new OkHttpClient();
    }

    /**
     * Returns null for a null context, a missing ConnectivityManager, or any Throwable from the
     * lookup, which is printed and swallowed.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        NetworkInfo activeNetwork = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                activeNetwork = connectivityManager.getActiveNetworkInfo();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return activeNetwork;
    }

    /**
     * Returns a ConnectivityManager TYPE_ value, or -1 when there is no active network.
     */
    public static int getActiveNetworkType(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo != null) {
            return networkInfo.getType();
        }
        return -1;
    }

    /**
     * The lookup runs again only while the cache is null or empty; every call logs the value.
     */
    public static String getEthernetMacAddress() {
        if (TextUtils.isEmpty(sEthMacAddress)) {
            sEthMacAddress = getEthernetMacAddressImpl();
        }
        Logger.info(TAG, "getEthernetMacAddress: " + sEthMacAddress);

        return sEthMacAddress;
    }

    /**
     * 获取以太网的mac地址
     */
    private static String getEthernetMacAddressImpl() {
        String macAddress = UNKNOWN;
        try {
            // Uses the first interface, in enumeration order, whose name starts with "eth". The
            // loop stops there even if that interface has no hardware address, which leaves
            // "Unknown".
            for (Enumeration<NetworkInterface> enumMap = NetworkInterface
                    .getNetworkInterfaces(); enumMap != null && enumMap.hasMoreElements(); ) {
                NetworkInterface networkMap = enumMap.nextElement();
                String name = networkMap.getName();
                if (!name.startsWith("eth")) {
                    continue;
                }

                byte[] macBytes = networkMap.getHardwareAddress();
                if (macBytes != null && macBytes.length != 0) {
                    StringBuilder macAddrStr = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X prints a byte as two unsigned hex digits, so {0x00, 0x1A, (byte)
                        // 0xAB} builds "00:1A:AB:" before the trailing colon is removed.
                        macAddrStr.append(String.format("%02X:", b));
                    }
                    if (macAddrStr.length() > 0) {
                        macAddrStr.deleteCharAt(macAddrStr.length() - 1);
                    }
                    macAddress = macAddrStr.toString();
                }
                break;
            }
        } catch (Exception e) {
        }
        // Any exception while enumerating interfaces is swallowed and yields "Unknown".
        return macAddress;
    }

    /**
     * Creates the singleton on the first call and returns it afterwards; the context argument of
     * any later call is not used.
     */
    public static NetworkUtils getInstance(Context context) {
        if (_instance == null) {
            synchronized (NetworkUtils.class) {
                _instance = new NetworkUtils(context);
            }
        }
        return _instance;
    }

    /**
     * Returns the connected network's BSSID only when it also appears in the latest scan results,
     * and null otherwise. A SecurityException from the scan is logged and also gives null.
     */
    public static String getRouterWifiMacAddress(Context context) {
        String macAddress = null;
        if (context == null || context.getApplicationContext() == null) {
            return macAddress;
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return macAddress;
        }

        try {
            List<ScanResult> results = wifiManager.getScanResults();
            WifiInfo info = wifiManager.getConnectionInfo();
            if (results == null || info == null) {
                return macAddress;
            }
            // Checks every entry without breaking; all matches carry the same BSSID, so the result
            // is the same whichever one is kept.
            for (int i = 0; i < results.size(); i++) {
                ScanResult result = results.get(i);
                if (TextUtils.equals(info.getBSSID(), result.BSSID)) {
                    macAddress = result.BSSID;
                }
            }
        } catch (SecurityException e) {
            Logger.error(TAG, "getRouterWifiMacAddress error: " + e);
        }

        return macAddress;
    }

    /**
     * 获取wifi路由器的BSSID（Basic Service Set Identifiers）
     */
    public static String getWifiBSSID(Context context) {
        // Unlike getRouterWifiMacAddress, this skips the scan list and returns the connection's
        // BSSID directly. It returns null when Wi-Fi is off or there is no connection info.
        String machineID = null;
        if (context == null) {
            return machineID;
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return machineID;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            machineID = wifiInfo.getBSSID();
        }
        return machineID;
    }

    /**
     * Cached the same way as getEthernetMacAddress; once a value is cached, the context of later
     * calls is not used.
     */
    public static String getWifiMacAddress(Context context) {
        if (TextUtils.isEmpty(sWifiMacAddress)) {
            sWifiMacAddress = getWifiMacAddressImpl(context);
        }
        Logger.info(TAG, "getWifiMacAddress: " + sWifiMacAddress);

        return sWifiMacAddress;
    }

    @SuppressLint("HardwareIds")
    private static String getWifiMacAddressImpl(Context context) {
        if (context == null) {
            return UNKNOWN;
        }

        // From API 23, Android no longer gives apps the real address through
        // WifiInfo.getMacAddress, so the wlan0 interface is read instead.
        if (Build.VERSION.SDK_INT < 23) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (null != wm) {
                WifiInfo wifiInfo = wm.getConnectionInfo();
                if (wifiInfo != null) {
                    return null == wifiInfo.getMacAddress() ? UNKNOWN : wifiInfo.getMacAddress();
                } else {
                    return UNKNOWN;
                }
            }

        } else {
            String macAddress = UNKNOWN;
            try {
                for (Enumeration<NetworkInterface> enumMap = NetworkInterface
                        .getNetworkInterfaces(); enumMap != null && enumMap.hasMoreElements(); ) {
                    NetworkInterface networkMap = enumMap.nextElement();
                    String name = networkMap.getName();
                    // Matches wlan0 case-insensitively and returns at the first match, with
                    // "Unknown" when that interface has no hardware address.
                    if (!name.equalsIgnoreCase("wlan0")) {
                        continue;
                    }
                    byte[] macBytes = networkMap.getHardwareAddress();
                    if (macBytes != null && macBytes.length != 0) {
                        StringBuilder macAddrStr = new StringBuilder();
                        for (byte b : macBytes) {
                            macAddrStr.append(String.format("%02X:", b));
                        }
                        if (macAddrStr.length() > 0) {
                            macAddrStr.deleteCharAt(macAddrStr.length() - 1);
                        }
                        macAddress = macAddrStr.toString();
                    }
                    return macAddress;

                }
            } catch (Exception e) {
            }
            // Reached when no wlan0 interface exists or enumeration throws.
            return UNKNOWN;
        }

        // Reached below API 23 when WifiManager is null.
        return UNKNOWN;
    }

    /**
     * 获取wifi的SSID
     */
    public static String getWifiSSID(Context context) {
        // Returns null for a null context, Wi-Fi switched off, or missing connection info.
        String ssid = null;
        if (context == null) {
            return ssid;
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                ssid = wifiInfo.getSSID();
            }
        }

        if (!TextUtils.isEmpty(ssid)) {
            int length = ssid.length();
            // Strips the double quotes WifiInfo puts around an SSID, so a quoted Home becomes
            // Home. Requiring at least two characters stops a lone quote, which both starts and
            // ends with a quote, from reaching substring(1, 0).
            if (length >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, length - 1);
            }
        }

        return ssid;
    }

    /**
     * Each of these checks needs an active network that is connected; the three typed variants
     * also compare its type.
     */
    public static boolean isEthernetConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return (networkInfo != null && networkInfo.isConnected());
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Returns a name for the four listed types and the decimal number otherwise; for example, the
     * -1 from getActiveNetworkType becomes "-1".
     */
    public static String translateNetworkType(int nwid) {
        switch (nwid) {
            case ConnectivityManager.TYPE_BLUETOOTH:
                return "BLUETOOTH";

            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";

            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";

            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";

            default:
                break;
        }
        return Integer.toString(nwid);
    }

    /**
     * 下载文件
     */
    public void downloadFile(String url, String fileURL, String fileName, final CallbackData<JSONObject> callbackData) {

        // Sends a GET for url and streams the body into fileName inside the directory fileURL,
        // creating the directory when it is absent. onFailed gets -101 when the request itself
        // fails and -100 for any exception while handling the response, including a non-2xx status
        // with message "HTTP <code>". It gets 1 when the file already exists and 3 when closing a
        // stream fails. Success passes an empty JSONObject, and all callbacks run on OkHttp's
        // callback thread.
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        mCall = mOkHttpClient.newCall(request);
        mCall.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callbackData != null) {
                    callbackData.onFailed(-101, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[1024];
                int len = 0;
                long pos = 0 ;
                int percent = 0;
                int oldpercent = 0;
                FileOutputStream fos = null;
                try {
                    MyLog.log(MyLog.LogType.INFOR,TAG,"正在下载文件");
                    is = response.body().byteStream();
                    // The body stream is taken before this status check, so the finally block
                    // closes it on this path as well.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // OkHttp gives -1 when the server sends no length; no existing file length can
                    // equal that, so the file is downloaded again.
                    long total = response.body().contentLength();

                    File file = new File(fileURL);
                    if (!file.exists()) {
                        // The result of mkdirs is not checked; if the directory still cannot be
                        // created, opening the output stream throws and the -100 path runs.
                        file.mkdirs();
                    }

                    File apkFile = new File(fileURL, fileName);
                    //文件已存在且大小一致，不再下载
                    if (apkFile.exists() && apkFile.length() == total) {
                        MyLog.log(MyLog.LogType.INFOR,TAG,"文件已经存在，不用再下载");
                        // An existing file of matching size reaches the caller as a failure with
                        // code 1, not through onSuccess.
                        if (callbackData != null) {
                            callbackData.onFailed(1, "file has exist");
                        }

                    } else {
                        // FileOutputStream truncates an existing file of a different size before
                        // writing.
                        fos = new FileOutputStream(apkFile);
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            pos+=len;
                            // Logs each time the whole percentage rises; for example, with a total
                            // of 4096, reads of 1024 bytes log 25, 50, 75 and 100.
                            percent = (int) (pos * 100 / total);
                            if (percent - oldpercent >= 1) {
                                MyLog.log(MyLog.LogType.INFOR,TAG,"progress="+percent);
                                oldpercent = percent;
                            }
                        }
                        // The file is closed before onSuccess, so a listener that opens it right
                        // away finds it complete.
                        fos.close();
                        if (callbackData != null) {
                            JSONObject jsonObject = new JSONObject();
                            callbackData.onSuccess(jsonObject);
                        }
                        // Cancelling the finished call and evicting idle pooled connections leaves
                        // the shared client with no pooled connection open after the download.
                        call.cancel();

                        mOkHttpClient.connectionPool().evictAll();
                    }

                } catch (Exception e) {
                    // A failure after the output file was opened leaves the partial file on disk;
                    // the next call compares its length with the new response to decide whether to
                    // download again.
                    MyLog.log(MyLog.LogType.INFOR,TAG,"文件下载失败");

                    if (callbackData != null) {
                        callbackData.onFailed(-100, e.getMessage());
                    }

                    e.printStackTrace();
                } finally {
                    // Runs on every path; closing fos again after the close above has no effect.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        if (callbackData != null) {
                            callbackData.onFailed(3, e.getMessage());
                        }

                    }
                }
            }
        });
    }

    /**
     * Cancels the download started last by downloadFile; it then reports a failure.
     */
    public void cancelDownload() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    /**
     * Queues a Volley GET whose body is passed whole to onSuccess; Volley delivers both listeners
     * on the main thread.
     */
    public void requestJsonStr(String url,final CallbackData<String> callbackData) {
        StringRequest stringRequest = new StringRequest(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String jsonStr) {
                MyLog.log(MyLog.LogType.INFOR, TAG, "result=" + jsonStr);
                if (callbackData != null) {
                    callbackData.onSuccess(jsonStr);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyLog.log(MyLog.LogType.INFOR, TAG, "result error=" + error.getMessage());
                if (callbackData != null) {
                    // -1 means no HTTP response arrived, as with a timeout or no connection;
                    // otherwise the status code, such as 404, is passed.
                    int networkCode = -1;
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        networkCode = networkResponse.statusCode;
                    }
                    callbackData.onFailed(networkCode, error.getMessage());
                }
            }
        });

        mQueue.add(stringRequest);

    }


    /**
     * Result sink for both request methods; what an error code means depends on the method that
     * reports it.
     */
    public interface CallbackData<T> {

        void onFailed(int errorCode, String message);

        void onSuccess(T t);
    }
}
