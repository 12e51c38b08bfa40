/*
 * Central singleton behind the public statistics API: public methods check their arguments on the
 * caller's thread and hand the work to taskExecutor as small Runnable tasks. Tracked events become
 * EventRecords, and network availability and the configured report strategy route each one to an
 * immediate send, the in-memory EventCache, or the SQLite store. A batch that is sent gets a
 * sequence number from SendQueue, is joined into a JSON array, encrypted and posted by HttpSender,
 * while connectionCount limits how many sends sendEvent starts. The class also keeps user info,
 * config text and the last record-count report time in SharedPreferences, and tracks mobile and
 * Wi-Fi traffic counters.
 */
package com.tencent.odk.event.dispatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatAccount;
import com.tencent.odk.StatAppMonitor;
import com.tencent.odk.StatCallback;
import com.tencent.odk.StatConfig;
import com.tencent.odk.StatGameUser;
import com.tencent.odk.client.repository.vo.EventHandleType;
import com.tencent.odk.client.repository.vo.SamplingRule;
import com.tencent.odk.client.repository.vo.UserInfo;
import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.utils.CommonUtils;
import com.tencent.odk.client.utils.HttpSender;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.client.utils.TaskExecutor;
import com.tencent.odk.client.utils.ThreadPools;
import com.tencent.odk.session.SessionManager;
import com.tencent.odk.device.ReportLimits;
import com.tencent.odk.eventstat.EventStatManager;
import com.tencent.odk.exception.ExceptionReportManager;
import com.tencent.odk.event.storage.EventRecord;
import com.tencent.odk.event.storage.SqliteEventStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class StatEngine {

    /**
     * Static so tasks in this package can reach it as StatEngine.appContext. The constructor sets
     * it to the application context, or to the given context when getApplicationContext returns
     * null.
     */
    static Context appContext;
    SharedPreferences preferences;

    /**
     * Volatile, so a thread that sees a non-null value in the unsynchronized first check of
     * getInstance also sees a fully constructed engine.
     */
    private volatile static StatEngine instance;
    volatile String deviceId = "";
    volatile String cachedDeviceId = "";
    /**
     * Single-thread scheduler whose threads are named by OdkThreadFactory. scheduleSendTask and
     * scheduleBatchSend post their delayed checks here, and the same pool is handed to
     * taskExecutor.
     */
    private ScheduledThreadPoolExecutor mainExecutor = new ScheduledThreadPoolExecutor(1, new OdkThreadFactory(this));
    TaskExecutor taskExecutor = new TaskExecutor(mainExecutor);
    /**
     * PauseTask, ResumeTask, ReportGameUserTask and StartSessionTask check this flag first and
     * return without doing anything while it is false.
     */
    AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Flow counters: base values are the latest snapshots taken, totals hold the growth since
     * resetFlowStats.
     */
    long baseMobileBytes = 0, totalMobileBytes = 0, baseWifiBytes = 0, totalWifiBytes = 0;
    /**
     * Runs at most once per engine, because getDeviceId submits it only after winning the
     * deviceIdRequested compareAndSet.
     */
    Runnable deviceIdTask = new LocalOmgidTask(this);
    /**
     * Set by reportCrash. While it is true, sendBatch writes each batch to SQLite before sending
     * and passes true to SendQueue.enqueue.
     */
    protected volatile boolean hasCrashed = false;
    AtomicBoolean deviceIdRequested = new AtomicBoolean(false);
    /**
     * Buffer of events waiting to be sent or stored. The drain loops in sendAllCachedEvents and
     * saveAllCachedEvents stop only when pollBatch returns null.
     */
    EventCache eventCache = new EventCache();
    /**
     * Send slots in use. sendEvent takes one while the count is below
     * StatConfig.getSendThreadPoolSize, and releaseConnection gives one back without going below
     * zero.
     */
    private int connectionCount = 0;
    /**
     * Guard that lets checkSendThreshold schedule only one BatchCheckBufferTask while the flag
     * stays true.
     */
    AtomicBoolean sendScheduled = new AtomicBoolean(false);
    /**
     * The same guard for checkBatchThreshold and its BatchSendCheckTask.
     */
    AtomicBoolean batchCycleScheduled = new AtomicBoolean(false);
    boolean eventReportEnabled = false;
    NetworkChangeListener eventListener = new NetworkFlowListener(this);


    /**
     * Weak reference to the callback from commitEvents, so the engine does not keep it reachable;
     * notifyQueueEmpty skips the call if the callback has been collected.
     */
    private WeakReference callbackRef = null;
    /**
     * Armed by commitEvents and cleared by notifyQueueEmpty with compareAndSet, so each arming
     * yields at most one onEventsCleared call.
     */
    private AtomicBoolean callbackPending = new AtomicBoolean(false);

    SessionManager sessionManager;


    // private constructor
    private StatEngine(Context context) {
        if (context == null) {
            OdkLog.error("ODK init The Context can not be null!");
            throw new IllegalArgumentException("init context is null");
        }
        OdkLog.debug("ODK begin init");

        try {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext == null) {
                OdkLog.warn("ODK init The application is null, use customer context");
                appContext = context;
            } else {
                appContext = applicationContext;
            }
            taskExecutor.execute(new InitTask(this));
            sessionManager = new SessionManager(appContext, taskExecutor);
            sessionManager.startWatchActivity();

            // The previous default handler is read before it is replaced and is passed to
            // AutoExceptionHandler, so the new handler can still reach it.
            if (StatConfig.isAutoExceptionCaught()) {
                Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new AutoExceptionHandler(appContext, originalHandler));
            }
        } catch (Throwable throwable) {
            ExceptionReportManager.getInstance(context).reportException(throwable, 1001, "init " + throwable.toString());
            OdkLog.errorWithThrowable("odk init", throwable);
            OdkLog.error("init failed, odk will be disabled");
        }
    }

    /**
     * Double-checked locking: only the first call builds the engine, and the context given to
     * later calls is ignored. If the first call passes null, the constructor throws and instance
     * stays null, so the next call tries again.
     */
    public static StatEngine getInstance(Context context) {
        if (instance == null) {
            synchronized (StatEngine.class) {
                if (instance == null) {
                    instance = new StatEngine(context);
                }
            }
        }
        return instance;
    }

    /**
     * Chooses between sending now and buffering. Example with a pool size of 2: at connectionCount
     * 0 or 1 a slot is taken, and the event goes out alone if the cache is empty, or is added to
     * the cache and leaves with the next polled batch. At connectionCount 2 the event is only
     * cached, unless the cache then holds more than getMaxBatchReportCount events; in that case a
     * batch is sent without taking a slot.
     */
    private void sendEvent(EventRecord event) {
        if (connectionCount < StatConfig.getSendThreadPoolSize()) {
            connectionCount++;
            if (eventCache.getTotalCount() == 0) {
                OdkLog.debug("try send : " + event.getContent());
                List<EventRecord> list = new ArrayList<>(1);
                list.add(event);
                sendBatch(list);
            } else {
                eventCache.addEvent(event);
                List<EventRecord> list = eventCache.pollBatch();
                sendBatch(list);
            }
        } else {
            eventCache.addEvent(event);
            if (eventCache.getTotalCount() <= StatConfig.getMaxBatchReportCount()) {
                return;
            }
            List<EventRecord> list = eventCache.pollBatch();
            sendBatch(list);
        }

    }

    // package access to the private batch sending for tasks of this package
    static void dispatchBatch(StatEngine engine, List<EventRecord> list) {
        engine.sendBatch(list);
    }

    /**
     * A null or empty list sends nothing and frees a slot through releaseConnection. This also
     * happens on the final null poll of sendAllCachedEvents.
     */
    private void sendBatch(List<EventRecord> list) {
        if (list == null || list.size() == 0) {
            releaseConnection();
            return;
        }

        // The volatile flag is read once, so the SQLite copy and the flag passed to SendQueue
        // agree even if reportCrash runs in the meantime.
        boolean crashed = hasCrashed;
        if (crashed) {
            OdkLog.debug("need save first");
            SqliteEventStore.getInstance(appContext).storeEvents(list, true);
        }

        saveBatch(list, crashed);
    }

    /**
     * The list is non-empty here because sendBatch returns early otherwise; the second argument is
     * the crash flag that sendBatch read.
     */
    private void saveBatch(List<EventRecord> list, boolean z) {
        // The sequence number returned for this batch is passed to HttpSender.sendPost, which ties
        // the request to its SendQueue entry.
        int sequence = SendQueue.getInstance().enqueue(list, z);

        StringBuilder builder = new StringBuilder(1000);
        builder.append("[");
        for (EventRecord record : list) {
            builder.append(CommonUtils.appendRst(record.getContent(), 0));
            builder.append(',');
        }
        // Removes the comma left after the last record: with records A and B, the text changes
        // from [A,B, to [A,B] once the bracket is appended.
        builder.deleteCharAt(builder.length() - 1);
        String builderString = builder.append("]").toString();
        byte[] eventsJsonString = CommonUtils.encrypt(builderString);
        // The report URL is built from the context and the number of records in this batch.
        String url = CommonUtils.buildReportUrl(appContext, list.size());
        HttpSender.sendPost(url, eventsJsonString, sequence);
    }

    // package access to the private sampling check for tasks of this package
    static boolean checkCanReport(StatEngine engine, String eventId, CustomEvent customEvent) {
        return engine.canReportEvent(eventId, customEvent);
    }

    /**
     * An event id with no rule is reported. A PERCENT rule uses a random draw, and any other
     * handle type requires the sampling field to end with a suffix. Any exception, including a
     * JSONException from the field lookup, is logged and reported with code 8001, and the method
     * then returns true.
     */
    private boolean canReportEvent(String eventId, CustomEvent customEvent) {
        try {
            Map<String, SamplingRule> rules = ReportLimits.getSamplingRules(appContext);
            SamplingRule rule = rules.get(eventId);
            if (rule == null) {
                return true;
            } else if (rule.getHandleType() == EventHandleType.PERCENT) {
                return shouldSample(eventId, rule);
            } else {
                return matchesSamplingField(eventId, customEvent, rule);
            }
        } catch (Exception exception) {
            OdkLog.warnWithThrowable("canReportThisEvent", exception);
            ExceptionReportManager.getInstance(appContext).reportException(exception, 8001, "canReportThisEvent e error : " + exception.toString());
        }
        return true;
    }

    public static Context getAppContext() {
        return appContext;
    }


    /**
     * The first call while the flag is false schedules a delayed buffer check. Separately, once
     * the cache holds more than getMaxBatchReportCount events, one batch is moved to SQLite rather
     * than sent. trackEventWithValue uses this path when offline, and for APP_LAUNCH and ONLY_WIFI
     * without Wi-Fi.
     */
    final void checkSendThreshold() {
        if (sendScheduled.compareAndSet(false, true))
        {
            scheduleSendTask();
        }
        if (eventCache.getTotalCount() > StatConfig.getMaxBatchReportCount())
        {
            List<EventRecord> list = eventCache.pollBatch();
            SqliteEventStore.getInstance(appContext).storeEvents(list, false);
        }
    }

    /**
     * One-shot task on mainExecutor, delayed by ReportLimits.getBufferCheckDelay milliseconds.
     */
    final void scheduleSendTask() {
        ScheduledThreadPoolExecutor executor = mainExecutor;
        Runnable task = new BatchCheckBufferTask(this);
        executor.schedule(task, ReportLimits.getBufferCheckDelay(), TimeUnit.MILLISECONDS);
    }

    /**
     * Sends every cached batch. Each non-null batch goes through sendBatch without taking a slot,
     * and the closing null batch makes sendBatch call releaseConnection once.
     */
    final void sendAllCachedEvents() {
        List<EventRecord> list;
        while (true) {
            list = eventCache.pollBatch();
            sendBatch(list);
            if (list == null)
            {
                break;
            }
        }
    }

    /**
     * Writes every cached batch to SQLite, polling until pollBatch returns null.
     */
    final void saveAllCachedEvents() {
        List<EventRecord> list;
        while (true) {
            list = eventCache.pollBatch();
            SqliteEventStore.getInstance(appContext).storeEvents(list, false);
            if (list == null)
            {
                return;
            }
        }
    }

    /**
     * Counterpart of checkSendThreshold for the BATCH strategy. It schedules BatchSendCheckTask
     * once, and when the cache exceeds getMaxBatchReportCount it sends a batch at once instead of
     * storing it.
     */
    final void checkBatchThreshold() {
        if (batchCycleScheduled.compareAndSet(false, true))
        {
            scheduleBatchSend();
        }
        if (eventCache.getTotalCount() > StatConfig.getMaxBatchReportCount()) {
            List<EventRecord> list = eventCache.pollBatch();
            sendBatch(list);
        }
    }

    /**
     * One-shot delay of StatConfig.getBatchSendCycle milliseconds.
     */
    final void scheduleBatchSend() {
        mainExecutor.schedule(new BatchSendCheckTask(this), StatConfig.getBatchSendCycle(), TimeUnit.MILLISECONDS);
    }

    /**
     * Gives back one send slot. When the count is already zero nothing changes, and under the
     * INSTANT strategy that case is logged as an error. The debug line reports the slots and
     * cached events still outstanding.
     */
    final void releaseConnection() {
        if (connectionCount > 0) {
            --connectionCount;
            if (connectionCount != 0 && eventCache.getTotalCount() != 0) {
                OdkLog.debug("release one connection , still " + connectionCount + " connection not release" + "  , still " + eventCache.getTotalCount() + " events in cache");
            }
        } else {
            OdkStatReportStrategy strategy = StatConfig.getReportStrategy(appContext);
            if (strategy == OdkStatReportStrategy.INSTANT) {
                OdkLog.error("error" + "  connection num , currentConnectionNum : " + connectionCount);
            }
        }
    }

    /**
     * True unless CommonUtils.isSameDay matches the time that onRecordNumSent saved under
     * resend_num; with no saved value, the stored time defaults to 0.
     */
    final boolean canResend() {
        long time = preferences.getLong("resend_num", 0L);
        return !CommonUtils.isSameDay(time);
    }

    /**
     * Fires the commitEvents callback only when the cache is empty and the pending flag was set.
     * The compareAndSet clears the flag, so repeated calls do not fire again until commitEvents
     * arms it anew.
     */
    final void notifyQueueEmpty() {
        if (eventCache.getTotalCount() == 0 && callbackPending.compareAndSet(true, false)) {
            StatCallback callback;
            if (callbackRef != null && (callback = (StatCallback) callbackRef.get()) != null) {
                callback.onEventsCleared();
            }
        }
    }

    /**
     * Runs on the shared ThreadPools instead of taskExecutor, and only when canResend allows it,
     * so it is limited by the resend_num date.
     */
    public void reportEventCount(long count) {
        if (this.canResend()) {
            ThreadPools.execute(new ReportCountTask(appContext, count));
        }
    }

    /**
     * Ignores the report strategy, unlike trackEventWithValue: the record is cached, then the
     * whole cache is sent when the network is available or written to SQLite when it is not.
     */
    public void commitEvent(long eventIndex, String content) {
        EventRecord record = new EventRecord(-1L, content, 1, 0, System.currentTimeMillis());
        record.setEventIndex(eventIndex);
        this.eventCache.addEvent(record);
        NetworkMonitor monitor = NetworkMonitor.getInstance(appContext);
        if (monitor.isNetworkAvailable()) {
            this.sendAllCachedEvents();
        } else {
            this.saveAllCachedEvents();
        }

    }

    /**
     * Here and in the other public track and report methods below, only the argument check runs on
     * the caller's thread; the work runs later as a task on taskExecutor. An empty event id is
     * logged and dropped.
     */
    public void trackCustomKVTimeIntervalEvent(Context context, int interval, String eventId, Properties properties) {
        if (TextUtils.isEmpty(eventId)) {
            OdkLog.error("trackCustomKVTimeIntervalEvent event_id can not be null!");
        } else {
            this.taskExecutor.execute(new TrackCustomKVTimeIntervalTask(this, eventId, properties, interval));
        }
    }

    /**
     * A null monitor, or one without an interface name, is logged and dropped before any task is
     * queued.
     */
    public void reportAppMonitorStat(Context context, StatAppMonitor monitor) {
        if (monitor == null) {
            OdkLog.error("The StatAppMonitor of StatService.reportAppMonitorStat() can not be null!");
        } else if (monitor.getInterfaceName() == null) {
            OdkLog.error("The interfaceName of StatAppMonitor on StatService.reportAppMonitorStat() can not be null!");
        } else {
            this.taskExecutor.execute(new ReportAppMonitorTask(this, monitor));
        }

    }

    public void reportGameUser(Context context, StatGameUser user) {
        if (user == null) {
            OdkLog.error("The gameUser of StatService.reportGameUser() can not be null!");
        } else {
            this.taskExecutor.execute(new ReportGameUserTask(this, user));
        }

    }

    /**
     * Only runs account.validate on the calling thread; nothing is queued or sent from here.
     */
    public void reportAccount(Context context, StatAccount account) {
        if (account != null) {
            account.validate();
        } else {
            OdkLog.warn("account is null or empty.");
        }
    }

    public void trackBeginPage(Context context, String pageName) {
        this.trackBeginPage(context, pageName, (Map) null);
    }

    /**
     * Manual page tracking is ignored with a warning when automatic activity statistics are
     * enabled.
     */
    public void trackBeginPage(Context context, String pageName, Map properties) {
        if (TextUtils.isEmpty(pageName)) {
            OdkLog.error("trackBeginPage page name can not be null!");
        } else if (StatConfig.isEnableAutoStatActivity()) {
            OdkLog.warn("trackBeginPage this page " + pageName + " begin will be ignored\uff0c because Enable Auto Statistics Activity");
        } else {
            // The time is taken on the caller's thread before queueing, so delays in the executor
            // do not shift the page start time.
            long time = System.currentTimeMillis();
            this.taskExecutor.execute(new ReportEventTask(this, pageName, time, properties));
        }

    }

    public void trackCustomBeginEvent(Context context, String eventId, String[] args, Properties properties) {
        if (TextUtils.isEmpty(eventId)) {
            OdkLog.error("trackCustomBeginEvent event_id can not be null!");
        } else {
            this.taskExecutor.execute(new TrackCustomBeginEventTask(this, eventId, args, properties));
        }

    }

    public void reportException(Context context, Throwable throwable) {
        if (throwable == null) {
            OdkLog.error("reportException exception can not be null!");
        } else {
            this.taskExecutor.execute(new ReportExceptionTask(this, throwable));
        }

    }

    /**
     * Does nothing when automatic exception catching is enabled. Otherwise it sets hasCrashed,
     * which makes later batches go to SQLite before sending, and saves an AUTO_EXCEPTION error
     * event as JSON; a failure while saving is only logged.
     */
    public void reportCrash(Context context, Throwable throwable, Thread thread) {
        if (StatConfig.isAutoExceptionCaught()) {
            return;
        }
        this.hasCrashed = true;

        try {
            String json = (new ErrorEvent(context, ErrorType.AUTO_EXCEPTION, throwable.getMessage(), throwable, thread)).toJsonString();
            SqliteEventStore.getInstance(context).saveException(json);
        } catch (Throwable e) {
            OdkLog.errorWithThrowable("reportCrash", e);
        }
    }

    /**
     * A non-null callback replaces any earlier one and arms callbackPending; a null callback
     * leaves any earlier registration in place. The flush itself runs as CommitAllEventsTask.
     */
    public void commitEvents(StatCallback callback) {
        if (callback != null) {
            this.callbackRef = new WeakReference(callback);
            this.callbackPending.compareAndSet(false, true);
        }
        this.taskExecutor.execute(new CommitAllEventsTask(this));
    }

    /**
     * Stores the user as one JSON string under the user key, with fields uid, ut, av, ts and usi,
     * the same keys queryUser reads. commit writes synchronously, and errors are logged and
     * reported with code 8001.
     */
    public void insertUser(UserInfo userInfo) {
        SharedPreferences.Editor editor = this.preferences.edit();

        try {
            JSONObject json = new JSONObject();
            json.put("uid", userInfo.getUid());
            json.put("ut", userInfo.getUserType());
            json.put("av", userInfo.getAppVersion());
            json.put("ts", userInfo.getTimestamp());
            json.put("usi", userInfo.isUsi());
            editor.putString("user", json.toString());
            editor.commit();
        } catch (Throwable throwable) {
            OdkLog.errorWithThrowable("insertUser", throwable);
            ExceptionReportManager.getInstance(appContext).reportException(throwable, 8001, "insertUser error : " + throwable.toString());
        }

    }

    /**
     * Routes one event; empty content is ignored. Offline, the record is cached and
     * checkSendThreshold may move overflow to SQLite. Online, the total counter is bumped and the
     * strategy decides: INSTANT sends now through sendEvent, BATCH caches and calls
     * checkBatchThreshold, ONLY_WIFI sends on Wi-Fi, and APP_LAUNCH caches and calls
     * checkSendThreshold.
     */
    public void trackEventWithValue(String content, long eventIndex) {
        if (!TextUtils.isEmpty(content)) {
            EventRecord record = new EventRecord(-1L, content, 1, 0, System.currentTimeMillis());
            record.setEventIndex(eventIndex);
            NetworkMonitor monitor = NetworkMonitor.getInstance(appContext);
            if (!monitor.isNetworkAvailable()) {
                this.eventCache.addEvent(record);
                this.checkSendThreshold();
            } else {
                EventStatManager.addTotalCount(appContext, 1);
                OdkStatReportStrategy strategy = StatConfig.getReportStrategy(appContext);
                if (strategy == OdkStatReportStrategy.INSTANT) {
                    this.sendEvent(record);
                } else {
                    switch (strategy) {
                        case BATCH:
                            this.eventCache.addEvent(record);
                            this.checkBatchThreshold();
                            break;
                        // There is no break outside the if, so on a connection other than Wi-Fi,
                        // ONLY_WIFI falls through to the APP_LAUNCH case and the record is cached.
                        case ONLY_WIFI:
                            if (monitor.isWifi()) {
                                this.sendEvent(record);
                                break;
                            }
                        case APP_LAUNCH:
                            this.eventCache.addEvent(record);
                            this.checkSendThreshold();
                            break;
                        // Any other strategy value leaves the record neither sent nor cached.
                        default:
                            break;
                    }
                }
            }

        }
    }

    /**
     * Only the first argument is written, under cfg_content; getCfgContent reads it back with an
     * empty default.
     */
    public void saveCfgContent(String content, String unused) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("cfg_content", content).commit();
    }

    public boolean isStarted() {
        return this.started.get();
    }

    /**
     * A percent of 0 always rejects and 100 or more always accepts. Between those, a fresh draw
     * from 0 to 99 accepts when it is at most the percent, so a rule of 30 accepts draws 0 through
     * 30.
     */
    public boolean shouldSample(String eventId, SamplingRule rule) {
        int percent = rule.getPercent();
        if (percent == 0) {
            return false;
        } else if (percent >= 100) {
            return true;
        }

        Random random = new Random();
        int nextInt = random.nextInt(100);
        if (nextInt <= percent) {
            return true;
        }
        OdkLog.debug("event : " + eventId + " has been irgoed , currentRandom is " + nextInt + " precent is : " + percent);

        return false;
    }

    /**
     * Looks for the sampling field at the top level of the event JSON, then inside its kv object,
     * and reports only when the value found ends with the required suffix. If the field is in
     * neither place, the event is reported.
     */
    public boolean matchesSamplingField(String eventId, CustomEvent customEvent, SamplingRule rule) throws JSONException {
        JSONObject json = customEvent.toJson();
        String suffix = rule.getRequiredSuffix();
        String field = rule.getSamplingField();
        String content;
        if (json.has(field)) {
            content = json.getString(field);
            if (content.endsWith(suffix)) {
                return true;
            } else {
                OdkLog.debug("event : " + eventId + " has been irgoed , sampling field is " + field + " , need endsWith is " + suffix + "  , current content is " + content);

                return false;
            }
        } else {
            // With org.json, getJSONObject throws when kv is missing or is not an object; the
            // exception propagates to canReportEvent, which then returns true.
            JSONObject kv = json.getJSONObject("kv");
            if (kv != null && kv.has(field)) {
                content = kv.getString(field);
                if (content.endsWith(suffix)) {
                    return true;
                } else {
                    OdkLog.debug("event : " + eventId + " has been irgoed , sampling field is " + field + " , need endsWith is " + suffix + "  , current content is " + content);

                    return false;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Starts the lookup task lazily, on the first call that finds deviceId empty, and returns the
     * current value at once. Callers may therefore get the initial value until the task has set
     * it.
     */
    public String getDeviceId() {
        if (TextUtils.isEmpty(this.deviceId) && this.deviceIdRequested.compareAndSet(false, true)) {
            this.taskExecutor.execute(this.deviceIdTask);
        }

        return this.deviceId;
    }

    public void startNewSession(Context context) {
        this.taskExecutor.execute(new StartSessionTask(this));
    }

    public void trackEndPage(Context context, String pageName) {
        this.trackEndPage(context, pageName, (Map) null);
    }

    /**
     * Mirrors trackBeginPage but queues ReportEventNoCheckTask; the end time is also taken before
     * queueing.
     */
    public void trackEndPage(Context context, String pageName, Map properties) {
        if (TextUtils.isEmpty(pageName)) {
            OdkLog.error("trackBeginPage page name can not be null!");
        } else if (StatConfig.isEnableAutoStatActivity()) {
            OdkLog.warn("trackEndPage this page " + pageName + " end will be ignored\uff0c because Enable Auto Statistics Activity");
        } else {
            long time = System.currentTimeMillis();
            this.taskExecutor.execute(new ReportEventNoCheckTask(this, pageName, time, properties));
        }

    }

    public void trackCustomEndEvent(Context context, String eventId, String[] args, Properties properties) {
        if (TextUtils.isEmpty(eventId)) {
            OdkLog.error("trackCustomEndEvent event_id can not be null!");
        } else {
            this.taskExecutor.execute(new TrackCustomEndEventTask(this, eventId, args, properties));
        }

    }

    public void updateUser(UserInfo userInfo) {
        this.insertUser(userInfo);
    }

    public String getCachedDeviceId() {
        return this.cachedDeviceId;
    }

    /**
     * The page name is the runtime class name of the given context, and the time is captured here,
     * before queueing.
     */
    public void onResume(Context context) {
        if (context == null) {
            OdkLog.error("onResume context can not be null!");
        } else {
            String name = context.getClass().getName();
            long time = System.currentTimeMillis();
            this.taskExecutor.execute(new ResumeTask(this, name, time));
        }

    }

    public void reportError(Context context, String error) {
        if (TextUtils.isEmpty(error)) {
            OdkLog.error("reportError err can not be null!");
        } else {
            this.taskExecutor.execute(new ReportErrorTask(this, error));
        }

    }

    /**
     * Queues BatchSendPeriodicTask through taskExecutor rather than running it on the caller's
     * thread.
     */
    protected void runPeriodicSend() {
        this.taskExecutor.execute(new BatchSendPeriodicTask(this));
    }

    public void onPause(Context context) {
        if (context == null) {
            OdkLog.error("onPause context can not be null");
        } else {
            String name = context.getClass().getName();
            long time = System.currentTimeMillis();
            this.taskExecutor.execute(new PauseTask(this, name, time));
        }
    }

    public void reportQQ(Context context, String qq) {
        if (TextUtils.isEmpty(qq)) {
            OdkLog.warn("qq num is null or empty.");
        } else {
            this.taskExecutor.execute(new ReportQQTask(this, qq));
        }

    }

    public long getSessionId(Context context) {
        return this.sessionManager.getSessionId();
    }

    /**
     * Saves the current time under resend_num, so canResend returns false while isSameDay still
     * matches this time.
     */
    public void onRecordNumSent() {
        OdkLog.debug("send record num ok");
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong("resend_num", System.currentTimeMillis()).commit();
    }

    public String getCfgContent() {
        return this.preferences.getString("cfg_content", "");
    }

    /**
     * Reads back the JSON written by insertUser. Missing fields take the optString, optInt and
     * optLong defaults, and a missing usi becomes false. An empty preference returns null, and so
     * does unparseable JSON, after it is logged and reported with code 8001.
     */
    public UserInfo queryUser() {
        String content = this.preferences.getString("user", "");
        if (TextUtils.isEmpty(content)) {
            return null;
        } else {
            try {
                JSONObject json = new JSONObject(content);
                String uid = json.optString("uid");
                int userType = json.optInt("ut");
                String appVersion = json.optString("av");
                long timestamp = json.optLong("ts");
                boolean usi = false;
                if (json.has("usi")) {
                    usi = json.getBoolean("usi");
                }

                return new UserInfo(uid, userType, appVersion, timestamp, usi);
            } catch (Throwable throwable) {
                OdkLog.errorWithThrowable("queryUser", throwable);
                ExceptionReportManager.getInstance(appContext).reportException(throwable, 8001, "queryUser error : " + throwable.toString());
                return null;
            }
        }
    }

    /**
     * Adds the growth since the last snapshot to the running total, but only while on a mobile
     * network. Example: a base of 1000 and a reading of 1500 add 500 to the total and move the
     * base to 1500.
     */
    public long getMobileFlow() {
        if (NetworkMonitor.getInstance(appContext).isMobile()) {
            long mobileFlow = CommonUtils.getMobileTotalFlow(appContext);
            synchronized (this) {
                this.totalMobileBytes += mobileFlow - this.baseMobileBytes;
                this.baseMobileBytes = mobileFlow;
            }
        }
        return this.totalMobileBytes;
    }

    public long getWifiFlow() {
        if (NetworkMonitor.getInstance(appContext).isWifi()) {
            long wlanFlow = CommonUtils.getWlanTotalFlow(appContext);
            synchronized (this) {
                this.totalWifiBytes += wlanFlow - this.baseWifiBytes;
                this.baseWifiBytes = wlanFlow;
            }
        }
        return this.totalWifiBytes;
    }

    /**
     * Takes fresh readings as the new bases and zeroes both totals under the same lock the getters
     * use, so later getter calls count only traffic after this call.
     */
    public void resetFlowStats() {
        long mobileFlow = CommonUtils.getMobileTotalFlow(appContext);
        long wlanFlow = CommonUtils.getWlanTotalFlow(appContext);
        synchronized (this) {
            this.baseMobileBytes = mobileFlow;
            this.baseWifiBytes = wlanFlow;
            this.totalMobileBytes = 0;
            this.totalWifiBytes = 0;
        }
    }

    /**
     * True only when both the global StatConfig switch and this engine's eventReportEnabled flag
     * are on.
     */
    public boolean isEventReportEnabled() {
        return !StatConfig.isEnableStatisticsEventReport() ? false : this.eventReportEnabled;
    }
}
