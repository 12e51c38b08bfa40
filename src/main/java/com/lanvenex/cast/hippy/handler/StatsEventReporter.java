/*
 * Copies a JSON object's top-level entries into Properties and reports them through StatUtil as a
 * stats event for the given page and event id.
 */
package com.lanvenex.cast.hippy.handler;

import com.lanvenex.cast.framework.core.stats.StatUtil;
import com.lanvenex.cast.framework.core.stats.event.StatsEvent;
import com.lanvenex.cast.framework.core.stats.event.StatsManager;

import java.util.Iterator;
import java.util.Properties;

import org.json.JSONObject;

public class StatsEventReporter {

    /**
     * If args is null, the event is reported with no properties. Nested JSON values are stored as
     * they are, not flattened into separate keys.
     */
    public void reportStats(String pageId, String eventId, JSONObject args) {
        Properties params = new Properties();
        if (args != null) {
            Iterator<String> keys = args.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = args.opt(key);
                // Properties is a Hashtable and rejects null values, so this check keeps put from
                // throwing.
                if (value != null) {
                    params.put(key, value);
                }
            }
        }

        StatsEvent event = StatsManager.getInstance().createEvent(params, null, eventId, null);
        // Only the last page-params slot, pageId, is set; all the others are passed as null.
        event.setPageParams(null, null, null, null, null, null, pageId);
        StatUtil.reportUaStream(event);
    }
}
