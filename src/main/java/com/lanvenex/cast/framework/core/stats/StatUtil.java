/*
 * Wraps the ODK StatConfig and StatService calls and buffers custom events until the app reports
 * that it has finished starting. init stores the application context, sets the app key and hands
 * the info providers to StatsManager. Events tracked before setAppInitFinished go into
 * pendingEvents, and that call replays them through reportCachedEvents. reportUaStream turns a
 * StatsEvent into Properties and sends a general event plus one for its action type. Call init
 * before setAppInitFinished or reportUaStream, because both use the stored context.
 */
package com.lanvenex.cast.framework.core.stats;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.PreferenceUtils;
import com.lanvenex.cast.framework.core.stats.event.AppInfo;
import com.lanvenex.cast.framework.core.stats.event.StatsEvent;
import com.lanvenex.cast.framework.core.stats.event.StatsManager;
import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatConfig;
import com.tencent.odk.StatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class StatUtil {


    /**
     * Holds events queued before startup finishes, in arrival order; every read and write happens
     * inside synchronized(pendingEvents).
     */
    private static final List<StatEvent> pendingEvents = new ArrayList<>();

    /**
     * Starts false and is only set true, by setAppInitFinished; while false, trackCustomEvent
     * queues events instead of sending them.
     */
    private static boolean appInitFinished;

    private static SharedPreferences crashPrefs;

    /**
     * Set by init; while it is null, reportUaStream logs an error and drops the event.
     */
    private static Context appContext;

    /**
     * Stores the event ID and properties of a queued event so it can be sent later with the same
     * arguments.
     */
    private static class StatEvent {
        private String name;
        private Properties properties;
    }


    public static void init(Application application, String appkey, AppInfo info, StatInfoProvider statInfoProvider,
                            AccountInfoProvider userInfoProvider) {
        appContext = application;
        crashPrefs = PreferenceUtils.openPreferences("crash_stat");
        StatConfig.setAppKey(appkey);
        StatsManager.getInstance().initialize(info, statInfoProvider, userInfoProvider);
    }

    /**
     * 设置最大缓存事件数
     */
    public static void setMaxStoreEventCount(int count) {
        StatConfig.setMaxStoreEventCount(count);
    }

    /**
     * 设置是否允许多进程同时使用ODK统计分析
     * <p/>
     * true:允许；false:不允许
     */
    public static void setEnableConcurrentProcess(boolean enable) {
        StatConfig.setEnableConcurrentProcess(enable);
    }

    /**
     * 设置ODK统计分析的log输出开关
     * <p/>
     * true:开；false:关闭
     */
    public static void setDebugEnable(boolean enable) {
        StatConfig.setDebugEnable(enable);
    }

    /**
     * The flag is set before the flush so that later events go straight to StatService instead of
     * being queued after the queue has been drained.
     */
    public static void setAppInitFinished() {
        PLog.info("StatUtil", "setAppInitFinished.");
        appInitFinished = true;
        reportCachedEvents(appContext);
    }

    public static void setMaxSendRetryCount(int retryCount) {
        StatConfig.setMaxSendRetryCount(retryCount);
    }

    public static void setReportStrategy(Context context, OdkStatReportStrategy strategy) {
        StatConfig.setReportStrategy(context, strategy);
    }

    public static void setInstallChannel(String channel) {
        StatConfig.setInstallChannel(channel);
    }

    public static void setAutoExceptionCaught(boolean enabled) {
        StatConfig.setAutoExceptionCaught(enabled);
    }

    public static void setCustomUserId(Context context, String userId) {
        StatConfig.setCustomUserId(context, userId);
    }

    /**
     * A failure while sending is logged and that event is lost; it is not queued again.
     */
    private static void trackCustomEvent(Context context, String eventId, Properties properties) {
        if (appInitFinished) {
            try {
                StatService.trackCustomKVEvent(context, eventId, properties);
            } catch (Exception e) {
                PLog.error("StatUtil", "trackCustomEventInternal failed Exception:" + e.toString());
            }
        } else {
            cacheCustomEvent(eventId, properties);
        }
    }

    private static void cacheCustomEvent(String eventId, Properties properties) {
        StatEvent statEvent = new StatEvent();
        statEvent.name = eventId;
        statEvent.properties = properties;
        synchronized (pendingEvents) {
            pendingEvents.add(statEvent);
        }
    }


    /**
     * Copies and clears the queue under the lock, then sends outside it so cacheCustomEvent is not
     * blocked meanwhile. If one send throws, the loop stops and the rest of the copied events are
     * discarded. For example, with three queued events where the second fails, only the first is
     * sent.
     */
    public static void reportCachedEvents(Context context) {
        List<StatEvent> events = null;

        synchronized (pendingEvents) {
            events = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
        }

        try {
            for (StatEvent statEvent : events) {
                StatService.trackCustomKVEvent(context, statEvent.name, statEvent.properties);
            }
        } catch (Exception e) {
            PLog.error("StatUtil", "reporotAllCachedStatData fail Exception : " + e.toString());
        } finally {
            events.clear();
        }
    }

    /**
     * Sends one general event and, for each recognised action, a second event with the same props.
     * For example, action "click" gives "tv_video_uastream" and then "tv_video_action_click".
     * Before setAppInitFinished, both events are queued.
     */
    public static void reportUaStream(StatsEvent data) {
        if (appContext == null) {
            PLog.error("StatUtil", "reportUaStream: sAppContext is null!");
            return;
        }

        if (data == null) {
            PLog.error("StatUtil", "reportUaStream: data is null!");
            return;
        }

        Properties props = data.toProperties();
        trackCustomEvent(appContext, "tv_video_uastream", props);

        //单独分类：点击、页面、模块
        if (props != null) {
            // A missing action comes back as null and matches none of the three values, so only
            // the general event is sent.
            String action = props.getProperty("action");
            if (TextUtils.equals(action, "click")) {
                trackCustomEvent(appContext, "tv_video_action_click", props);
            } else if (TextUtils.equals(action, "show")) {
                trackCustomEvent(appContext, "tv_video_page_show", props);
            } else if (TextUtils.equals(action, "elementShow")) {
                trackCustomEvent(appContext, "tv_video_element_show", props);
            }
        } else {
            PLog.error("StatUtil", "reportUaStream: props is null!");
        }

        // Runs even when props is null, after the events have been tracked or queued.
        data.report();
    }


}
