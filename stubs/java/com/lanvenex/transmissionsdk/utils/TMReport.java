// Stand-in for the maker's transmission SDK (com.lanvenex.transmissionsdk), not the real library.
package com.lanvenex.transmissionsdk.utils;

import com.lanvenex.common.MtaReportListener;
import com.lanvenex.common.MyLog;

import java.util.Map;

/**
 * The SDK's statistics hook: every event goes to the one installed listener; with none it is
 * only logged.
 */
public class TMReport {
    private static volatile MtaReportListener mtaReportListener;

    public static void setOnMtaReportListener(MtaReportListener listener) {
        mtaReportListener = listener;
    }

    public static MtaReportListener getMtaReportListener() {
        return mtaReportListener;
    }

    public static void onMtaReport(String eventId, Map<String, String> params) {
        MtaReportListener listener = mtaReportListener;
        if (listener != null) {
            listener.onMtaReport(eventId, params);
        } else {
            MyLog.debug("TMReport", eventId + " " + params);
        }
    }
}
