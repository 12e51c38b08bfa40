/*
 * Callback that receives an event id with string key/value parameters.
 */
package com.lanvenex.common;

import java.util.Map;

public interface MtaReportListener {
    void onMtaReport(String eventId, Map<String, String> parameters);
}
