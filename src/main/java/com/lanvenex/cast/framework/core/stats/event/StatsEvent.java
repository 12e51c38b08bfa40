/*
 * One stats event that merges several property sources into one map. StatsManager.createEvent
 * takes it from a pool and fills it. Callers may add page parameters through setPageParams.
 * toProperties builds the output, and report hands the object back to the pool.
 */
package com.lanvenex.cast.framework.core.stats.event;

import android.text.TextUtils;

import java.util.Properties;

public class StatsEvent {
    /*
     *  主要关联的上报数据类有SessionInfo, PageInfo, PageParams, PlaceholderWriter
     */
    Properties commonProps;
    Properties extraProps;
    SessionInfo sessionInfo;
    PageParams pageParams;
    PageInfo pageInfo;
    PlaceholderWriter placeholder;

    StatsEvent() {
    }

    public Properties toProperties() {
        Properties result = new Properties();

        // Sources are merged in a fixed order, and a later put replaces an earlier one with the
        // same key. An entry in extraProps therefore overrides that key from any other source.
        if (commonProps != null) {
            result.putAll(commonProps);
        }

        if (pageParams != null) {
            pageParams.fillProperties(result);
        }

        if (sessionInfo != null) {
            sessionInfo.fillProperties(result);
        }

        if (pageInfo != null) {
            pageInfo.fillProperties(result);
        }

        if (placeholder != null) {
            placeholder.fillProperties(result);
        }

        if (extraProps != null) {
            result.putAll(extraProps);
        }


        return result;
    }

    private static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public void setPageParams(String page, String module, String subModule, String description, String position, String subPosition, String eventName) {
        if (pageParams == null) {
            pageParams = new PageParams();
        }

        PageParams pageParams = this.pageParams;
        pageParams.page = page;
        pageParams.module = module;
        pageParams.subModule = subModule;
        pageParams.description = description;
        pageParams.position = position;
        pageParams.subPosition = subPosition;
        pageParams.eventName = eventName;

        // Only click, show and elementShow refresh the page trail; with no pageInfo the action is
        // null and the trail is left alone.
        String action = pageInfo == null ? null : pageInfo.action;
        if (TextUtils.equals(action, "click") || TextUtils.equals(action, "show") ||
            TextUtils.equals(action, "elementShow")) { // 与update关联

            StatsManager.getInstance().updatePageInfo(pageParams, action);
        }
    }

    /**
     * 回收事件对象, 供下次复用
     */
    public void report() {
        // recycleEvent clears this event's per-event fields and may hand the object out again from
        // obtainEvent, so the caller must stop using it.
        StatsManager.getInstance().recycleEvent(this);
    }

    public static class PageParams implements PropertyWriter {
        String page = "";
        String module = "";
        String subModule = "";
        String position = "";
        String subPosition = "";
        String eventName = "";
        String description = "";
        String status = "";
        String type = "";
        String refType = "";

        public PageParams() {
        }

        public void fillProperties(Properties out) {
            if (out == null) {
                return;
            }

            // Fields may be null because setPageParams stores its arguments as given, and type and
            // refType come from the manager's trail, which is null before the first show or click;
            // nullToEmpty writes those as empty strings.
            out.put("page", nullToEmpty(page));
            out.put("module", nullToEmpty(module));
            out.put("sub_module", nullToEmpty(subModule));
            out.put("position", nullToEmpty(position));
            out.put("sub_position", nullToEmpty(subPosition));
            out.put("description", nullToEmpty(description));
            out.put("event_name", nullToEmpty(eventName));
            out.put("status", nullToEmpty(status));
            out.put("tupe", nullToEmpty(type));
            out.put("ref_tupe", nullToEmpty(refType));
        }
    }
}
