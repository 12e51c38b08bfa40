/*
 * Carries one event's page fields, filled by StatsManager.createEvent, and copies them into a
 * target map under fixed keys.
 */
package com.lanvenex.cast.framework.core.stats.event;

import java.util.Properties;

/**
 * 页面上报信息
 *
 */
class PageInfo implements PropertyWriter {
    String pageStep = "";        // 页面序号
    String pageId = "";          // 单次进入页面ID
    String refPageId = "";       // 来源页面ID
    String path = "";            // 当前页面
    String action = "";          // 动作
    String jumpTo = "";          // 点击后跳转页面

    /**
     * 构造Properties对象
     * @param out 目标Properties对象
     */
    public void fillProperties(Properties out) {
        // A null target is ignored; every field defaults to an empty string, so each put has a
        // value.
        if (out == null) {
            return;
        }
        out.put("page_step", pageStep);
        out.put("page_id", pageId);
        out.put("ref_page_id", refPageId);
        out.put("path", path);
        out.put("action", action);
        out.put("jumpto", jumpTo);
    }
}
