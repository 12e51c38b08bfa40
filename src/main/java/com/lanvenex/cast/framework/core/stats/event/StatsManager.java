/*
 * Lazily created singleton that assembles stats events. initialize stores the providers, turns
 * AppInfo into common properties and starts a session. createEvent then takes an event from a
 * small reuse pool and attaches the common map, a fresh session snapshot and page info;
 * StatsEvent.report returns the event through recycleEvent. A per-session counter numbers events,
 * and a two-step page trail is updated from setPageParams through updatePageInfo.
 */
package com.lanvenex.cast.framework.core.stats.event;

import android.text.TextUtils;

import com.lanvenex.cast.base.utils.TimeUtils;
import com.lanvenex.cast.framework.core.account.login.LoginType;
import com.lanvenex.cast.framework.core.stats.AccountInfoProvider;
import com.lanvenex.cast.framework.core.stats.StatInfoProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据上报管理
 */
public class StatsManager {

    private static volatile StatsManager instance;

    private StatInfoProvider deviceInfo;
    private AccountInfoProvider accountInfo;
    private String sessionId;
    /**
     * resetSession sets this to 0 and buildSessionInfo takes and increments it atomically, so the
     * first three events of a session get 0, 1 and 2.
     */
    private AtomicInteger sequenceCounter = new AtomicInteger(0);
    private Properties commonProps;


    private String currentPageParams;
    private String prevPageParams;
    private String pageId = "";
    private String refPageId = "";
    private AtomicInteger pageStepCounter = new AtomicInteger(0);

    private final List<StatsEvent> eventPool = new ArrayList<>();
    private static final int MAX_POOL_SIZE = 10;

    private StatsManager() {
    }

    public static StatsManager getInstance() {
        if (instance == null) {
            synchronized (StatsManager.class) {
                if (instance == null) {
                    instance = new StatsManager();
                }
            }
        }
        return instance;
    }

    private SessionInfo buildSessionInfo() {
        SessionInfo result = new SessionInfo();
        if (deviceInfo != null) {
            result.ethMac = deviceInfo.getAppVersion();
            result.wifiMac = deviceInfo.getUserId();
            result.netType = deviceInfo.getChannelId();
        }

        long currenTime = System.currentTimeMillis();
        String timeStr = TimeUtils.formatTime(currenTime);
        result.time = timeStr;

        if (accountInfo != null) {
            String ktLogin = accountInfo.getLoginType();
            result.openId = accountInfo.getOpenId();
            result.ktLogin = ktLogin;
            result.mainLogin = accountInfo.getMainLogin();
            // A QQ login fills only ktUserId, and a phone login also fills vuserId and vuSession.
            // Any other login type leaves all three empty.
            if (TextUtils.equals(ktLogin, LoginType.QQ.getName())) {
                result.ktUserId = accountInfo.getUserId();
            } else if (TextUtils.equals(ktLogin, LoginType.PHONE.getName())) {
                result.ktUserId = accountInfo.getUserId();
                result.vuserId = accountInfo.getVuserId();
                result.vuSession = accountInfo.getVuSession();
            }
        }

        result.appSession = sessionId;
        result.appSessionSequence = sequenceCounter.getAndIncrement();
        return result;
    }

    /**
     * Takes the most recently recycled event from the end of the list. A new event is allocated
     * outside the lock when the pool is empty.
     */
    StatsEvent obtainEvent() {
        synchronized (eventPool) {
            int size = eventPool.size();
            if (size > 0) {
                return eventPool.remove(size - 1);
            }
        }
        return new StatsEvent();
    }

    public void resetSession() {
        sessionId = UUID.randomUUID().toString();
        sequenceCounter.set(0);
    }

    /**
     * Pooling and clearing happen under the lock that obtainEvent takes, so no thread can obtain
     * the event before it is cleared. At most ten events are kept; commonProps stays set because
     * createEvent overwrites it.
     */
    void recycleEvent(StatsEvent event) {
        synchronized (eventPool) {
            if (eventPool.size() < MAX_POOL_SIZE) {
                eventPool.add(event);
            }
            event.extraProps = null;
            event.sessionInfo = null;
            event.pageInfo = null;
            event.pageParams = null;
            event.placeholder = null;
        }
    }

    /**
     * initialize
     */
    public void initialize(AppInfo info, StatInfoProvider deviceInfo, AccountInfoProvider accountInfo) {
        // info must be non-null. resetSession must run before events are serialized: until then
        // sessionId is null, and the Hashtable put in SessionInfo.fillProperties would throw.
        this.deviceInfo = deviceInfo;
        this.accountInfo = accountInfo;
        this.commonProps = info.toProperties();
        resetSession();
    }

    private static String buildPageParam(String page, String module, String subModule, String position, String subPosition) {
        // An empty page gives an empty string. Otherwise page=home, module=list and empty subparts
        // give page=home&module=list&sub_module=&position=&sub_position=, and a null part appears
        // as the text null.
        if (TextUtils.isEmpty(page)) {
            return "";
        }
        String buidler = "page=" + page +
                "&module=" + module +
                "&sub_module=" + subModule +
                "&position=" + position +
                "&sub_position=" + subPosition;
        return buidler;
    }

    void updatePageInfo(StatsEvent.PageParams pageParams, String action) {
        if (pageParams == null) {
            return;
        }
        // An empty page leaves the trail unchanged. Only show and click shift it: with current A,
        // a show on page B makes prev A and current B. elementShow never moves the trail.
        if (!TextUtils.isEmpty(pageParams.page)) {
            String params = buildPageParam(
                    pageParams.page,
                    pageParams.module,
                    pageParams.subModule,
                    pageParams.position,
                    pageParams.subPosition);
            if (TextUtils.equals(action, "show") || TextUtils.equals(action, "click")) {
                prevPageParams = currentPageParams;
                currentPageParams = params;
            }
        }

        // Set on every call, even for an empty page or elementShow, so the params carry the trail
        // as it stands after this update.
        pageParams.type = currentPageParams;
        pageParams.refType = prevPageParams;

    }

    /**
     * 创建上报事件
     * @param extraProps 额外的Properties
     * @param path 当前页面
     * @param action 动作, 如show/click/elementShow
     * @param jumpTo 点击后跳转页面
     * @return 上报事件对象
     */
    public StatsEvent createEvent(Properties extraProps, String path, String action, String jumpTo) {

        // commonProps is the manager's own map, shared by all events; pageStep is the counter's
        // current value as text.
        StatsEvent event = obtainEvent();
        event.extraProps = extraProps;
        event.commonProps = commonProps;
        event.sessionInfo = buildSessionInfo();
        PageInfo pageInfo = new PageInfo();
        pageInfo.pageStep = "" + pageStepCounter.get();
        pageInfo.pageId = pageId;
        pageInfo.refPageId = refPageId;
        pageInfo.path = nullToEmpty(path);
        pageInfo.action = nullToEmpty(action);
        pageInfo.jumpTo = nullToEmpty(jumpTo);

        event.pageInfo = pageInfo;

        return event;
    }

    private static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}
