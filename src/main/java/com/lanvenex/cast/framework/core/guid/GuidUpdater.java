/*
 * Decides when the app needs a new guid and fetches it. needsGuidRequest compares the manager's
 * current guid, secret, platform type and channel with this process's values and the configured
 * rebind rules, then stores a GuidRequest tagged with the reason. fetchGuid sends that stored
 * request, so the two must be called in that order. In service mode a missing guid only triggers a
 * broadcast to the upgrade service, and a request is made only for a rebind. A registered receiver
 * lets other processes take the guid record broadcast by the main process, and parseBody turns a
 * successful reply into a GuidInfo bound to this device's pr, pt and channel.
 */
package com.lanvenex.cast.framework.core.guid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.UrlParamsRequest;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.DeviceInfoUtils;
import com.lanvenex.cast.base.utils.DigestUtils;
import com.lanvenex.cast.base.utils.NetworkUtils2;
import com.lanvenex.cast.base.utils.PackageUtils;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GUID获取
 */
class GuidUpdater {

    private static final String TAG = "GuidUpdater";

    /**
     * Registered at most once per updater.
     */
    private GuidReceiver receiver;

    /**
     * Built by the latest needsGuidRequest; null until then, which makes fetchGuid do nothing.
     */
    private GuidRequest request;
    // 设备ID：TV设备ID
    private String deviceId;

    /**
     * Product id and platform type correspond to the pr and pt of GuidInfo; the platform type is
     * compared against the stored pt.
     */
    private String productId;

    private String platformType;

    private int channelId;

    /**
     * Manager supplying the current guid, the config values and the license-account store.
     */
    GuidManager guidProvider;

    GuidUpdater(GuidManager guidProvider, String deviceId, String productId, String platformType, int channelId) {
        super();
        this.guidProvider = guidProvider;
        this.deviceId = deviceId;
        this.productId = productId;
        this.platformType = platformType;
        this.channelId = channelId;
    }

    /**
     * Asks the upgrade service to fetch a guid; a null context sends nothing.
     */
    private void sendFetchGuidBroadcast(Context context) {
        if (context != null) {
            Intent intent = new Intent("com.lanvenex.autoupgrade.ACTION_FETCH_GUID");
            context.sendBroadcast(intent);
        }
    }

    /**
     * The receiver only accepts broadcasts from senders holding the multi-process permission, and
     * the null check stops a second registration from this updater.
     */
    void registerGuidReceiver(Context context) {
        if (context != null) {
            if (receiver == null) {
                receiver = new GuidReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.tencent.guid.multiprocess");
                context.registerReceiver(receiver, intentFilter, "com.lanvenex.cast.permission.MULTI_PROCESS_COMMUNITATION", null);
            }
        }
    }

    /**
     * 通过网络获取GUID
     */
    void fetchGuid(Context context) {
        // Each call enqueues the same stored request again, with a new callback bound to the given
        // context.
        if (null != request) {
            request.enqueue(new GuidResponseCallback(this, context));
        }
    }

    /**
     * 判断是否需要请求GUID
     */
    boolean needsGuidRequest(Context context) {
        // Each call replaces the stored request, whose flag defaults to FLAG_EMPTY_GUID. In self
        // mode the checks run in priority order: missing guid or secret, then no stored pt, then a
        // matching rebind rule, then a changed pt. The first hit sets the flag and returns true.
        // Example: stored pt A with channel 5, current pt B with channel 9, no matching rule and
        // no license change gives FLAG_DIFF_APPKEY.
        String guid = guidProvider.getGuid();
        String guidSecret = guidProvider.getSecret();

        int lastChannleId = -1;  // -1表示没有已保存的GUID信息
        String lastPt = "";
        // Without a current record lastPt stays empty and the channel stays -1, so self mode asks
        // with FLAG_EMPTY_APPKEY even when a guid came from a property or the config.
        GuidInfo guidInfo = guidProvider.getCurrentInfo();
        if (guidInfo != null) {
            lastPt = guidInfo.pt;
            lastChannleId = guidInfo.channelId;
        }
        PLog.debug(TAG, "isNeedRequestGuid, guid=" + guid + ",guidSecret=" + (TextUtils.isEmpty(guidSecret) ? "" : "******")
                + ", deviceId= " + this.deviceId
                + ",pr=" + productId + ",pt=" + this.platformType + ",channelID=" + this.channelId
                + ",guidPt=" + lastPt + ",guidChannelId=" + lastChannleId);
        request = new GuidRequest(guid, guidSecret, this.deviceId, productId, this.platformType, this.channelId);

        if (guidProvider.isSelfStrategy()) {
            if (TextUtils.isEmpty(guid) || TextUtils.isEmpty(guidSecret)) {
                request.flag = GuidRequest.FLAG_EMPTY_GUID;
                return true;
            }
            if (TextUtils.isEmpty(lastPt)) {
                request.flag = GuidRequest.FLAG_EMPTY_APPKEY;
                return true;
            }
            if (isRebindNeeded(lastPt, lastChannleId, this.platformType, this.channelId)) {
                PLog.info(TAG, "rebind guid from " + lastPt + "|" + lastChannleId + " to "
                        + this.platformType + "|" + this.channelId);
                request.flag = GuidRequest.FLAG_REBIND;
                return true;
            }
            // A changed channel alone, with the same pt and no matching rule, does not trigger a
            // request.
            if (!TextUtils.equals(this.platformType, lastPt)) {
                if (!guidProvider.isLicenseChange()) {
                    request.flag = GuidRequest.FLAG_DIFF_APPKEY;
                } else {
                    //License变化，使用重新绑定
                    request.flag = GuidRequest.FLAG_REBIND;
                }
                return true;
            }
        } else {
            // Sending the broadcast does not make this method return true; only a rebind match
            // does.
            if (TextUtils.isEmpty(guid) || TextUtils.isEmpty(guidSecret)) {
                // 主动通知升级服务获取GUID
                PLog.info(TAG, "isNeedRequestGuid, notify upgrade service get GUID");
                sendFetchGuidBroadcast(context);
            }
            if (isRebindNeeded(lastPt, lastChannleId, this.platformType, this.channelId)) {
                PLog.info(TAG, "rebind guid from " + lastPt + "|" + lastChannleId + " to "
                        + this.platformType + "|" + this.channelId);
                request.flag = GuidRequest.FLAG_REBIND;
                return true;
            }
        }
        return false;
    }

    /**
     * Rules are scanned in list order, and a rule applies when its name equals the previous pt and
     * its target equals the current pt, compared null-safely. If such a rule's fromIds exclude the
     * previous channel, the scan stops with false; if only its toIds exclude the current channel,
     * later rules are still tried. Example: a rule A to B with fromIds {5} and toIds {9} gives
     * true for A/5 to B/9, gives false without checking further rules for A/6 to B/9, and moves on
     * for A/5 to B/8.
     */
    private boolean isRebindNeeded(String lastPt, int lastChannelId, String currentPt, int currentChannelId) {
        List<GuidConfig.RebindRule> rebindRuleList = guidProvider.getRebindRules();
        if (null != rebindRuleList) {
            for (GuidConfig.RebindRule rule : rebindRuleList) {
                // 找到匹配的绑定规则
                if (TextUtils.equals(lastPt, rule.name) && TextUtils.equals(currentPt, rule.target)) {
                    boolean matchOldChannel = true;
                    if (null != rule.fromIds) {
                        matchOldChannel = false;
                        for (int fromId : rule.fromIds) {
                            if (lastChannelId == fromId) {
                                matchOldChannel = true;
                                break;
                            }
                        }
                    }
                    if (matchOldChannel) {
                        if (null != rule.toIds) {
                            for (int toId : rule.toIds) {
                                if (currentChannelId == toId) {
                                    return true;
                                }
                            }
                        } else {
                            return true;
                        }
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 接收GUID广播
     */
    private class GuidReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PLog.debug(TAG, "GuidReceiver onReceive: " + action);
            // Non-empty extras from a non-main process go to refreshFromMainProcess, which applies
            // them only in self mode and only if they parse into six fields.
            if ("com.tencent.guid.multiprocess".equals(action)) {
                if (!PackageUtils.isMainProcess(context)) {
                    String guidMultiprocess = intent.getStringExtra("guid_multiprocess");
                    if (!TextUtils.isEmpty(guidMultiprocess)) {
                        guidProvider.refreshFromMainProcess(guidMultiprocess);
                    } else {
                        PLog.warn(TAG, "nothing to update");
                    }
                } else {
                    PLog.warn(TAG, "only refresh to non-main process");
                }
            } else {
                PLog.error(TAG, "onReceive unknown action:" + action);
            }
        }
    }

    /**
     * GUID申请请求
     *
     */
    private class GuidRequest extends UrlParamsRequest<GuidInfo> {

        /**
         * Request reasons, sent as the flag parameter and appended to the source name of the
         * result.
         */
        public static final int FLAG_EMPTY_GUID = 1;
        public static final int FLAG_EMPTY_APPKEY = 2;
        public static final int FLAG_DIFF_APPKEY = 3;
        public static final int FLAG_REBIND = 4;

        // 设备ID：TV设备ID
        private String tvDevId;

        private String productId;

        private String platformType;

        private int channelId;

        /**
         * Set by needsGuidRequest after construction; the constructor default is FLAG_EMPTY_GUID.
         */
        private int flag;

        /**
         * addParams does not add guid or guidSecret; parseBody uses them to keep the local secret
         * when the server returns the same guid without one.
         */
        private String guid;
        private String guidSecret;

        @Override
        protected String getBaseUrl() {
            // As an inner class it reads the auth URL from the outer updater's manager each time
            // the request is built.
            return guidProvider.getAuthUrl();
        }

        private GuidRequest(String guid, String guidSecret, String tvDevId, String productId, String platformType, int channelId) {
            super();
            this.guid = guid;
            this.guidSecret = guidSecret;
            this.tvDevId = tvDevId;
            this.productId = productId;
            this.platformType = platformType;
            this.channelId = channelId;
            this.flag = FLAG_EMPTY_GUID;
        }

        /**
         * Collects device identifiers and the request reason, then signs them with a SHA-1 digest
         * of a string built from the URL-encoded wifi and wired MACs, a fixed magic pair, the
         * source name and version 2.
         */
        @Override
        protected void addParams(Map<String, Object> params) {
            // 生成请求参数
            Context context = AppContext.getContext();
            String wifiMac = NetworkUtils2.getWifiMac(context);
            String eth0Mac = NetworkUtils2.getEth0Mac();
            String routerMac = NetworkUtils2.getRouterMac(context);
            String sourceName = guidProvider.getSourceName();
            PLog.info(TAG, "makeRequestUrl, wifiMac=" + wifiMac + ", eth0Mac=" + eth0Mac
                    + ", routerMac=" + routerMac);

            params.put("version", 2);
            params.put("device_id", DeviceInfoUtils.getAndroidId(context));
            params.put("sn", DeviceInfoUtils.getDeviceSerial());
            // Wifi MAC地址
            params.put("mac_address", wifiMac);
            // 网线MAC地址
            params.put("mac_wire", eth0Mac);
            // 路由器MAC地址
            params.put("router_mac", routerMac);
            // 请求原因
            params.put("flag", flag);
            // 设备id
            params.put("tv_devid", tvDevId);

            // cpu 核数
            params.put("cpu_num", DeviceInfoUtils.getCpuCoreCount());
            // 内存
            params.put("total_memory", DeviceInfoUtils.getAvailMemory(AppContext.getContext()));

            // 格式

            params.put("format", "json");

            // 格式
            params.put("format", "json");
            params.put("hv", 1);
            // 签名计算：MAC地址经过URLEncode
            StringBuilder sbSrc = new StringBuilder();
            sbSrc.append("mac_address").append("=").append(URLEncoder.encode(wifiMac));
            sbSrc.append("&").append("mac_wire").append("=").append(URLEncoder.encode(eth0Mac));
            sbSrc.append("&").append("magic=YOUR_MAGIC_SECRET");
            // The source name is appended without URL encoding, unlike the MACs, and the version
            // value matches the version parameter.
            sbSrc.append("&").append("qua").append("=").append(sourceName);
            sbSrc.append("&").append("version").append("=").append(2);
            PLog.debug(TAG, "makeRequestUrl, sign src=" + sbSrc.toString());
            params.put("sign", DigestUtils.sha1(sbSrc.toString()));
        }

        @Override
        protected GuidInfo parseBody(String content) {

            // Expects a result object with ret 0 and a top-level data object beside it; a missing
            // object or any other exception is logged and gives null.
            if (!TextUtils.isEmpty(content) && content != null) {
                try {
                    PLog.debug(TAG, "parseGuidInfo, content=" + content);
                    JSONObject jContent = new JSONObject(content);
                    JSONObject jResult = jContent.getJSONObject("result");

                    if (jResult.getInt("ret") == 0) {
                        JSONObject jData = jContent.getJSONObject("data");
                        String guid = jData.has("guid") ? jData.optString("guid") : "";
                        String guidSecret = jData.has("guid_secret") ? jData.optString("guid_secret") : "";
                        String deviceId = jData.has("tv_devid") ? jData.optString("tv_devid") : "";

                        // The license account is stored before the guid is checked, so it is kept
                        // even when the guid is rejected.
                        if (jData.has("license_account")) {
                            String le = jData.optString("license_account");
                            guidProvider.saveLicenseAccount(le);
                        }

                        // 如果guid全零，不返回结果
                        if (!TextUtils.isEmpty(guid) && !"00000000000000000000000000000000".equals(guid)) {
                            // 服务器未回显guidSecret时，沿用本地的guidSecret
                            String gsTemp = guidSecret;
                            // Example: the request held guid g1 with secret s1 and the reply
                            // returns g1 without a secret, so s1 is kept; a reply with g2 and no
                            // secret gives an empty secret.
                            if (TextUtils.equals(this.guid, guid) && TextUtils.isEmpty(guidSecret)) {
                                gsTemp = this.guidSecret;
                            }

                            GuidInfo guidInfo = new GuidInfo();
                            guidInfo.guid = guid;
                            guidInfo.secret = gsTemp;
                            guidInfo.deviceId = deviceId;
                            // pr, pt and channel come from this request, not the reply, so the
                            // record binds the guid to the values compared in needsGuidRequest.
                            // source becomes guid_from_WebSrv_ plus the flag, for example
                            // guid_from_WebSrv_4 for a rebind.
                            guidInfo.pr = productId;
                            guidInfo.pt = platformType;
                            guidInfo.channelId = channelId;
                            guidInfo.source = "guid_from_WebSrv_" + flag;
                            return guidInfo;
                        } else {
                            PLog.error(TAG, "parseGuidInfo, fail: " + jResult.getString("msg"));
                        }
                    } else {
                        PLog.error(TAG, "parseGuidInfo, fail: " + jResult.getInt("ret"));
                    }
                } catch (JSONException e) {
                    PLog.error(TAG, "JSONException: " + e.getMessage());
                } catch (Exception e) {
                    PLog.error(TAG, "Exception: " + e.getMessage());
                }
            } else {
                PLog.error(TAG, "parseGuidInfo failed, content or context null");
                return null;
            }

            return null;
        }
    }
}
