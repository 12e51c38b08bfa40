/*
 * Answers upgrade checks for the upgrade framework by sending one API request per checkUpgrade
 * call and handing the outcome back through UpgradeCheckCallback. The nested request class
 * supplies the endpoint, the query parameters (some read from AccountManager) and a parser that
 * turns the JSON body into an UpgradeItem. The network layer drives these hooks and then calls the
 * adapter with the parsed item or the error.
 */
package com.lanvenex.cast.upgrade;

import android.content.Context;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.ApiRequest;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;
import com.lanvenex.cast.framework.core.upgrade.listener.UpgradeChecker;
import com.lanvenex.cast.framework.core.upgrade.model.UpgradeItem;

import java.util.Map;

import org.json.JSONObject;

/**
 * 向服务器查询升级包信息，提供给升级框架。
 */
public class UpgradeCheckProxy implements UpgradeChecker {

    @Override
    public void checkUpgrade(Context mContext, UpgradeChecker.UpgradeCheckCallback callback) {
        PLog.info("UpgradeUpgradeCheckProxy", "start checkUpgradeInfo");

        final UpgradeInfoRequest upgradeInfoRequest = new UpgradeInfoRequest();
        // Each call makes a fresh request and adapter, so concurrent checks share no state. The
        // fully qualified name picks the top-level adapter class rather than the nested
        // UpgradeChecker.UpgradeCheckCallback interface.
        upgradeInfoRequest.enqueue(new com.lanvenex.cast.upgrade.UpgradeCheckCallback(this, callback));
    }

    private static class UpgradeInfoRequest extends ApiRequest<UpgradeItem> {
        @Override
        protected String getEndpoint() {
            return "/i-tvbin/upgrade_apk/get_app_upgrade_info?";
        }

        @Override
        protected void addParams(Map<String, Object> params) {
            double tvCgiVer = 2.0;
            params.put("tv_cgi_ver", tvCgiVer);
            params.put("version", 1);
            params.put("openid", AccountManager.getInstance().getOpenId());
            params.put("access_token", AccountManager.getInstance().getAccessToken());
            params.put("appid", AccountManager.getInstance().getAppId());
            params.put("pkg_tag", 0);
        }

        @Override
        protected UpgradeItem parseBody(String response) {
            PLog.info("UpgradeUpgradeCheckProxy", "checkUpgradeInfo result:" + response);
            UpgradeItem.UpgradeItemBuilder builder = new UpgradeItem.UpgradeItemBuilder();
            // The "result" and "data" sections are read independently. If "result" is missing, the
            // builder keeps its defaults for return code and message; ret falls back to -1 only
            // when "result" exists without a "ret" field. optString yields an empty string for
            // absent keys, so the trim on download_link never sees null.
            try {
                JSONObject bodyObj = new JSONObject(response);
                JSONObject resultObj = bodyObj.optJSONObject("result");
                JSONObject dataObj = bodyObj.optJSONObject("data");
                if (resultObj != null) {
                    builder.setRetCode(resultObj.optInt("ret", -1));
                    builder.setRetMsg(resultObj.optString("msg"));
                    builder.setNextReqTime(resultObj.optInt("next_req_time"));
                }
                if (dataObj != null) {
                    builder.setVersionName(dataObj.optString("app_version"));
                    builder.setVersionBuild(dataObj.optString("app_version_build"));
                    builder.setVersionCode(dataObj.optInt("app_version_code"));
                    builder.setVersionDesc(dataObj.optString("desc"));
                    builder.setApkUrl(dataObj.optString("download_link").trim());
                    builder.setUpgradeType(dataObj.optInt("force"));
                    builder.setApkMd5(dataObj.optString("md5"));
                    builder.setApkSize(dataObj.optInt("size"));
                }
            } catch (Exception ex) {
                // Malformed JSON yields null rather than a partly filled item.
                return null;
            }

            return builder.build();
        }
    }
}
