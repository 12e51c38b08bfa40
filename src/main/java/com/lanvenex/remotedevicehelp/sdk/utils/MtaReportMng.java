/*
 * Forwards analytics events to TMReport.onMtaReport off the caller's thread. The string and Object
 * overloads both end in the Map overload. That overload logs the event and hands the report to an
 * executor from ThreadPool.newFixedPool, so TMReport runs on a pool thread instead of the
 * caller's.
 */
package com.lanvenex.remotedevicehelp.sdk.utils;

import com.lanvenex.common.MyLog;
import com.lanvenex.remotedevicehelp.sdk.thread.ThreadPool;
import com.lanvenex.transmissionsdk.api.model.ForNativeInvoke;
import com.lanvenex.transmissionsdk.utils.TMReport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MtaReportMng {
    private static ExecutorService mFixExecutorService = ThreadPool.newFixedPool("rdsdk-report", 6);

    public static void onMtaReport(final String eventId, final Map<String, String> mtaPropMap) {
        MyLog.log(MyLog.LogType.DEBUG, "MtaReportMng", "eventId:" + eventId + " mtaPropMap:" + mtaPropMap.toString());
        mFixExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                TMReport.onMtaReport(eventId, mtaPropMap);
            }
        });
    }

    /**
     * Parses a JSON array of objects and merges all their keys into one map. A key repeated in a
     * later object overwrites the earlier value, so [{"a":"1"},{"a":"2"}] reports a=2.
     */
    @ForNativeInvoke
    public static void onMtaReport(String eventId,String mtaPropString) {
        MyLog.log(MyLog.LogType.DEBUG, "MtaReportMng", "eventId:" + eventId + " mtaPropString:" + mtaPropString);
        Map<String,String > mtaPropMap = new HashMap<>();
        try {
            JSONArray jsonArray = new JSONArray(mtaPropString);
            for(int i = 0;i<jsonArray.length();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    mtaPropMap.put(key,jsonObject.optString(key));
                }
            }
        } catch (JSONException e) {
            // On a parse error, the keys gathered before the error are still reported.
            MyLog.log(MyLog.LogType.DEBUG, "MtaReportMng", e.toString());
        }

        onMtaReport(eventId,mtaPropMap);
    }

    /**
     * The cast is unchecked: a non-Map argument throws ClassCastException here, on the caller's
     * thread.
     */
    public static void onMtaReport(String eventId, Object mtaPropMap) {
        onMtaReport(eventId,(Map<String,String>) mtaPropMap);
    }
}
