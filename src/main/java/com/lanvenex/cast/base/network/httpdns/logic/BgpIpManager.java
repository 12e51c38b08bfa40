/*
 * Keeps the list of HTTP DNS server IPs and a validity flag, both parsed from one JSON payload
 * that is fetched from requestUrl and cached raw in SharedPreferences with its fetch time. init
 * must be called once so the cached payload is loaded; the constructor does no work. getIp picks a
 * random IP from the current list and queues a background refresh on a worker thread when the list
 * is older than ttlMillis. If the list is empty, getIp fetches synchronously on the caller's
 * thread and falls back to defaultIp. ipList, valid, lastUpdateTime and updating are shared
 * between the caller and the worker thread.
 */
package com.lanvenex.cast.base.network.httpdns.logic;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Patterns;

import com.lanvenex.cast.base.network.NetworkLog;
import com.lanvenex.cast.base.network.httpdns.network.HttpRequestClient;
import com.lanvenex.cast.base.network.httpdns.utils.HttpDnsPrefs;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BgpIpManager {
    private static BgpIpManager INSTANCE = new BgpIpManager();

    /**
     * Set only by parseBgIpList from the flag after the comma. While false, getIp returns null
     * even when ipList or defaultIp has a value.
     */
    private boolean valid = true;
    private String requestUrl = "";
    private String defaultIp = "119.29.29.29";
    /**
     * Always replaced as a whole, never changed in place, so pickRandomIp can read one reference
     * and index it safely.
     */
    private List<String> ipList;
    /**
     * 7200000 ms is 2 hours, compared against the age of lastUpdateTime.
     */
    private int ttlMillis = 7200000;
    /**
     * Stays 0 until a payload is loaded or fetched, so with nothing stored the first check always
     * sees the list as stale.
     */
    private long lastUpdateTime;
    /**
     * Stops a second fetch from starting while one is running, and stops getIp from queuing a
     * refresh during a fetch.
     */
    private boolean updating;

    private BgpIpManager() {
    }

    public static BgpIpManager getInstance() {
        return INSTANCE;
    }

    private void loadLocalBgIp() {
        SharedPreferences prefs = HttpDnsPrefs.getPreferences();
        if (prefs != null) {
            String json = prefs.getString("bgpip", null);
            if (!TextUtils.isEmpty(json)) {
                NetworkLog.debug("HttpDns_BgpIpManager", "loadLocalBgIp:" + json);
                parseBgIpList(json);
                // If the time key is missing it defaults to now, so the loaded list counts as
                // fresh for a full TTL.
                lastUpdateTime = prefs.getLong("bgpip_update_time", System.currentTimeMillis());

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                NetworkLog.info("HttpDns_BgpIpManager", "loadLocalBgIp bgpip success, ipList: " + ipList + ", isValid: " + valid + ", lastUpdateTime: " + format.format(new Date(lastUpdateTime)));
            }
        } else {
            NetworkLog.error("HttpDns_BgpIpManager", "local bgp ip not found!");
        }
    }

    private void saveLocalBgIp(String json) {
        SharedPreferences prefs = HttpDnsPrefs.getPreferences();
        if (prefs != null) {
            // The saved time is the lastUpdateTime that updateBgIp set just before this call, so
            // reloads age the payload from its real fetch time.
            prefs.edit()
                    .putString("bgpip", json)
                    .putLong("bgpip_update_time", lastUpdateTime)
                    .apply();
        }
    }

    private void updateBgIp() {
        if (TextUtils.isEmpty(requestUrl)) {
            NetworkLog.info("HttpDns_BgpIpManager", "can not update bgp ip, no request url found.");
            return;
        }

        if (updating) {
            return;
        }

        // Example: with the 2 hour TTL and a fetch 3 hours ago, 10800000 > 7200000, so it fetches.
        // A failed fetch leaves lastUpdateTime unchanged, so the next call tries again.
        if (System.currentTimeMillis() - lastUpdateTime > ttlMillis) {
            updating = true;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            NetworkLog.info("HttpDns_BgpIpManager", "update bgpip, lastUpdateTime: " + format.format(new Date(lastUpdateTime)));
            long ts = SystemClock.elapsedRealtime();

            // Blocking request on the calling thread. When getIp finds an empty list, this is the
            // DNS lookup thread.
            String result = HttpRequestClient.getInstance().request(requestUrl);
            if (!TextUtils.isEmpty(result)) {
                lastUpdateTime = System.currentTimeMillis();
                // The raw response is stored before parsing, so loadLocalBgIp re-parses exactly
                // this text on the next start.
                saveLocalBgIp(result);
                parseBgIpList(result);
                long cost = SystemClock.elapsedRealtime() - ts;
                NetworkLog.info("HttpDns_BgpIpManager", "update bgpip success, pList: " + ipList + ", isValid: " + valid + ", cost: " + cost + "ms");
            } else {
                long cost = SystemClock.elapsedRealtime() - ts;
                NetworkLog.warn("HttpDns_BgpIpManager", "update bgpip failed, cost: " + cost + "ms");
            }
            // Drops any refresh that getIp queued while this update was running, since the data is
            // now current.
            ThreadUtils.removeWorkerCallbacks(refreshTask);
            updating = false;
        }
    }

    public void setRequestUrl(String url) {
        requestUrl = url;
    }

    public void init() {
       loadLocalBgIp();
    }

    private boolean isValidIp(String ip) {
        return !TextUtils.isEmpty(ip) && Patterns.IP_ADDRESS.matcher(ip).matches();
    }

    public void setTtlMillis(int ttl) {
        ttlMillis = ttl;
    }

    public void setDefaultIp(String defaultIp) {
        this.defaultIp = defaultIp;
    }

    /**
     * Called by HttpDnsManager for every HTTP DNS request. Returns a random server IP, or
     * defaultIp, or null when the payload marks the service as invalid.
     */
    String getIp() {
        String ip = pickRandomIp();
        if (!TextUtils.isEmpty(ip)) {
            // 返回本地ip，然后异步更新缓存
            if (!updating && System.currentTimeMillis() - lastUpdateTime > ttlMillis) {
                // Removing first keeps at most one refresh queued however many lookups find the
                // list stale.
                ThreadUtils.removeWorkerCallbacks(refreshTask);
                ThreadUtils.runOnWorkerThread(refreshTask);
            }
        } else {
            // 返回本地ip为空
            updateBgIp();
            ip = pickRandomIp();
        }

        if (TextUtils.isEmpty(ip)) {
            ip = defaultIp;
        }
        // 判断服务是否可用
        if (!valid) {
            ip = null;
        }
        return ip;
    }

    /**
     * 随机返回服务端ip
     */
    private String pickRandomIp() {
        List<String> ips = ipList;
        if (ips != null && ips.size() > 0) {
            // Uniform index in [0, size). Example: with 3 IPs, each is chosen one time in three.
            int index = (new SecureRandom()).nextInt(ips.size());
            return ips.get(index);
        }
        return null;
    }

    /**
     * Expects result.ret == 0, and data.httpdns_svr_ip holding a JSON string whose "value" is
     * "ip;ip;...,flag". For example, "A;B,1" gives ipList [A, B] and valid true.
     */
    private void parseBgIpList(String jsonData) {
        try {
            JSONObject root = new JSONObject(jsonData);
            JSONObject result = root.getJSONObject("result");
            int ret = result.getInt("ret");
            if (ret == 0) {
                JSONObject data = root.getJSONObject("data");
                String ipsJson = data.optString("httpdns_svr_ip");
                JSONObject ipObject = new JSONObject(ipsJson);
                String content = ipObject.optString("value");
                String[] sections = content.split(",");
                // Any other comma count leaves the previous ipList and valid in place.
                // String.split drops trailing empty strings, so "A;B," yields one section and is
                // ignored.
                if (sections.length != 2) {
                    return;
                }
                String serverIps = sections[0];
                String validText = sections[1];
                if (!TextUtils.isEmpty(serverIps)) {
                    String[] ipArray = serverIps.split(";");
                    if (ipArray.length > 0) {
                        List<String> ips = new ArrayList<>();
                        for (String ip: ipArray) {
                            // Entries that fail the IP pattern are dropped. If none pass, ipList
                            // becomes empty and the next getIp takes the synchronous fetch path.
                            if (isValidIp(ip)) {
                                ips.add(ip);
                            }
                        }
                        valid = "1".equals(validText);
                        ipList = ips;
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON or missing keys leave the current state unchanged.
            e.printStackTrace();
        }
    }

    /**
     * 更新ip缓存的任务
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            updateBgIp();
        }
    };
}
