/*
 * Drives a DLNA media renderer through a cybergarage MediaController. The public calls (connect2,
 * play, getVolume) only record state and post messages to a Handler on DlnaRuntime's looper.
 * handleMessage then runs the blocking UPnP actions one at a time on that thread. connect2 must
 * come before play, because it creates the TransportInfo and AVPosition holders that play checks
 * for. After a start, MSG_QUERY_STATUS re-posts itself about every three seconds: it maps the
 * renderer's transport state into deviceStatus, refreshes position, duration and volume, and
 * reports changes through the PlayerListener. The played flag separates the start phase, where
 * failures can schedule retry tasks, from normal playback.
 */
package com.lanvenex.projection.dlna;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lanvenex.common.MyLog;
import com.lanvenex.projection.api.entity.DlnaDeviceInfo;
import com.lanvenex.projection.b.convert.StateConverter;
import com.lanvenex.projection.b.session.PlayData;
import com.lanvenex.projection.b.transport.DeviceConnectionListener;
import com.lanvenex.projection.b.transport.PlayerListener;
import com.lanvenex.projection.b.transport.TransmissionController;
import com.lanvenex.projection.b.transport.TransmissionErrorListener;
import com.lanvenex.projection.common.entity.ClarityInfo;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.common.entity.VideoInfo;
import com.lanvenex.projection.common.entity.Volume;
import com.lanvenex.transmissionsdk.utils.TMReport;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.server.object.item.UrlItemNode;
import org.cybergarage.xml.AttributeList;

/**
 * DLNA播放器。
 */
public class DlnaPlayerManager implements TransmissionController, Handler.Callback {

    private static final String TAG = "DlnaPlayerManager";

    /**
     * The MSG_ values are the what codes dispatched in handleMessage; arg1 usually carries a
     * request id used only for logging, and arg2 carries a value such as a volume or a seek target
     * in seconds.
     */
    static final int MSG_PLAY_CURRENT = 1;
    private static final int MSG_PLAY = 2;
    private static final int MSG_PAUSE = 3;
    private static final int MSG_STOP = 4;
    private static final int MSG_SET_VOLUME = 5;
    private static final int MSG_GET_VOLUME = 6;
    private static final int MSG_SET_POSITION = 7;
    private static final int MSG_QUERY_POSITION = 8;
    private static final int MSG_QUERY_STATUS_LOOP = 9;
    private static final int MSG_QUERY_STATUS = 10;
    private static final int MSG_GET_VOLUME_RANGE = 13;

    /**
     * Values kept in deviceStatus and turned into a state name by StateConverter for callbacks;
     * STATUS_START_PLAY is set once setAVTransportURI succeeds and lasts until the first transport
     * state arrives.
     */
    private static final int STATUS_INIT = 0;
    private static final int STATUS_STOPPED = 1;
    private static final int STATUS_PAUSED = 2;
    private static final int STATUS_PLAYING = 3;
    private static final int STATUS_TRANSITIONING = 4;
    private static final int STATUS_NO_MEDIA_PRESENT = 5;
    private static final int STATUS_START_PLAY = 7;
    private static final int STATUS_ERROR = 8;

    /**
     * SLEEP_STOP is the window in milliseconds in which a failed stop is retried; the two skip-end
     * values are seconds before the end within which a position counts as finished, with the
     * larger margin used when the renderer has already stopped.
     */
    private static final int SLEEP_STOP = 3000;
    private static final int TIME_STOP_SKIP_ENDS = 6;
    private static final int TIME_PLAY_SKIP_ENDS = 3;

    private DeviceWrapper device;

    private PlayerListener statusCallback;
    private TransmissionErrorListener listener;
    private VideoInfo videoInfo;
    /**
     * Position and duration in seconds last passed to the listener; they are written on the
     * handler thread and read by callers through getDuration, hence volatile.
     */
    private volatile int offset;
    private volatile int duration;

    /**
     * Counter handed out by nextRequestId; lock guards the increment.
     */
    private int requestId;
    final Handler handler;
    /**
     * Number of consecutive empty transport-state replies; any non-empty reply resets it.
     */
    private int emptyStateCount;

    /**
     * Time setAVTransportURI succeeded; a start that shows no progress within 16 seconds of it is
     * treated as lost.
     */
    private long startTime;
    private boolean played;         // 是否播放过视频（首次进入播放状态后为true）
    /**
     * Gates the status polling loop: play(MediaController, Device) sets it, stop2 and an ERROR
     * status clear it.
     */
    private volatile boolean enableQueryStatus;
    private MediaController.TransportInfo transportInfo;
    private MediaController.AVPosition avPosition;

    /**
     * Last time the renderer reported PLAYING; a STOPPED state within 3 seconds of it is ignored
     * mid-video.
     */
    private volatile long lastPlayingTime;
    /**
     * Position readings are skipped for 1500 ms after this time, so a renderer still reporting its
     * pre-seek position is not believed.
     */
    private volatile long lastSeekTime;
    /**
     * Seek target in seconds waiting to be replayed once the renderer reports PLAYING; -1 means
     * none.
     */
    private volatile int pendingSeekPosition = -1;
    /**
     * While true, queryPosition does not read the current position; resetState sets it, and the
     * first PLAYING or a seek clears it.
     */
    private volatile boolean dontUpdatePosition;

    private long firstPlayTime;

    private volatile int deviceStatus;      // one of the STATUS_ values
    /**
     * Raw position and duration from the latest reading the update rules accepted; they are
     * compared against new readings to decide whether to update offset and duration.
     */
    private volatile int lastPosition;
    private volatile int lastDuration;

    /**
     * When true, a STOPPED state after playback is treated as the end of the session rather than a
     * glitch; resetState clears it.
     */
    private volatile boolean userStop;
    private boolean connected = false;

    /**
     * Matches H:M:S with one or two digits per field and an optional four-character fraction
     * suffix such as ".123", which parseTime ignores.
     */
    private static Pattern timePattern = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})(.\\d{3})?");

    private final List<String> pendingNames;
    /**
     * Retry runnables posted to handler, kept so cancelPendingTasks can remove them; the list is
     * synchronized because it is touched from more than one thread.
     */
    List<Runnable> pendingTasks = Collections.synchronizedList(new ArrayList<Runnable>());

    /**
     * Start retries are scheduled only while this is below 3; the first successful PLAYING resets
     * it to 0.
     */
    int retryCount = 0;

    /**
     * Guards requestId.
     */
    private final Object lock;

    /**
     * ctor.
     */
    public DlnaPlayerManager() {
        DlnaRuntime.setLogPrinter(MyLog.getLogger());
        DlnaRuntime.setReporter(TMReport.getMtaReportListener());

        lock = new Object();
        // The handler is bound to DlnaRuntime's looper with this object as callback, so every MSG_
        // message runs serially on that thread and blocking network calls never stall the caller.
        handler = new Handler(DlnaRuntime.getLooper(), this);
        pendingNames = Collections.synchronizedList(new ArrayList<String>());
    }

    /**
     * Message handler.
     *
     * @param msg msg
     * @return always false
     */
    @Override
    public boolean handleMessage(Message msg) {
        // MSG_STOP carries its target renderer in msg.obj, so a stop aimed at an earlier device
        // still reaches it after device is replaced; every other message acts on the current
        // device.
        DeviceWrapper renderer;
        if (msg.what == MSG_STOP) {
            renderer = (DeviceWrapper) msg.obj;
        } else {
            renderer = device;
        }
        if (renderer == null) {
            MyLog.error(TAG, String.format("handleMessage(what=%d) device=null)", msg.what));
            return false;
        }

        MediaController mediaController = DlnaRuntime.getMediaController();
        // Unwraps the cybergarage Device; this cast requires the wrapper to hold a DlnaDeviceInfo.
        Device device = ((DlnaDeviceInfo) renderer.getDevice()).getDevice();

        switch (msg.what) {
            case MSG_PLAY_CURRENT:
                playCurrentVideo(mediaController);
                break;

            case MSG_PLAY:
                play(mediaController, device);
                break;

            case MSG_PAUSE: {
                // The first pause result is reported, then the pause is retried once if it
                // returned false.
                boolean pause = mediaController.pause(device);

                Map<String, String> m1 = new HashMap<String, String>(4);
                m1.put("id", this.device.getId());
                m1.put("name", renderer.getName());
                m1.put("ret", String.valueOf(pause));
                TMReport.onMtaReport("t_projection_dlna_pause", m1);

                boolean ret = pause || mediaController.pause(device);

                MyLog.info(TAG, String.format("handleMessage(PAUSE)=%b, renderer=%s, status=%d", ret, device, deviceStatus));
                break;
            }

            case MSG_STOP: {
                long start = System.currentTimeMillis();
                boolean stop = mediaController.stop(device);

                Map<String, String> m2 = new HashMap<String, String>(4);
                m2.put("id", this.device.getId());
                m2.put("name", renderer.getName());
                m2.put("ret", String.valueOf(stop));
                TMReport.onMtaReport("t_projection_dlna_stop", m2);

                // && binds tighter than ||, so the second stop is sent only when the first failed
                // and took at most SLEEP_STOP ms; for example, a first stop that fails after 4000
                // ms is not retried, and ret stays false.
                boolean ret = stop || (System.currentTimeMillis() - start) <= SLEEP_STOP && mediaController.stop(device);
                MyLog.info(TAG, String.format("handleMessage(STOP)=%b, renderer=%s(%s), status=%d, SLEEP_AFTER_STOP=%d",
                        ret, device, device.getFriendlyName(), deviceStatus, SLEEP_STOP));
                if (ret) {
                    // The settle wait only runs when the stop targets the current device, so a
                    // stop for a previous renderer returns at once.
                    if (msg.obj == this.device) {
                        long now = System.currentTimeMillis();
                        // wait until the renderer reports STOPPED, at most 3 seconds
                        do {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                break;
                            }
                        } while (!"STOPPED".equals(mediaController.getTransportState(device, null))
                                && (System.currentTimeMillis() - now) <= 3000L);
                        // Pads the wait so it lasts at least 1500 ms in total: if STOPPED arrives
                        // after 400 ms, it sleeps 1100 ms more; if polling took 1500 ms or longer,
                        // remaining is not positive and nothing sleeps. Queued messages wait
                        // behind this.
                        long remaining = 1500L - (System.currentTimeMillis() - now);
                        if (remaining > 0 && remaining <= 1500L) {
                            try {
                                Thread.sleep(remaining);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
                break;
            }

            case MSG_SET_VOLUME: {
                // arg2 is the target volume; there is one retry, then a status query is queued so
                // the new level is read back.
                boolean ret = mediaController.setVolume(device, msg.arg2);
                if (!ret) {
                    ret = mediaController.setVolume(device, msg.arg2);
                }
                MyLog.info(TAG, String.format("handleMessage(SET_VOLUME, v=%d)=%b, renderer=%s, status=%d", msg.arg2, ret, device, deviceStatus));
                msg.getTarget().sendEmptyMessage(MSG_QUERY_STATUS);
                break;
            }

            case MSG_GET_VOLUME:
                queryVolume(mediaController, device);
                break;

            case MSG_SET_POSITION:
                // arg2 is the seek target in seconds.
                seekTo(msg.arg2, mediaController, device);
                break;

            case MSG_QUERY_POSITION:
                queryPosition(msg.arg1,mediaController, device);
                break;

            case MSG_GET_VOLUME_RANGE:
                // calc volume
                if (msg.obj != null && msg.obj == this.device) {
                    // Drops other queued range requests so only one chain runs; on failure it
                    // re-posts itself after 3 seconds for the same device, with arg2 counting
                    // attempts.
                    msg.getTarget().removeMessages(MSG_GET_VOLUME_RANGE);
                    boolean r = queryVolumeRange2(mediaController, device);
                    if (!r) {
                        msg.getTarget().sendMessageDelayed(msg.getTarget().obtainMessage(MSG_GET_VOLUME_RANGE, 0, msg.arg2 + 1, msg.obj), 3000L);
                    }
                }
                break;
            case MSG_QUERY_STATUS:
                // Polling step: the transport state is read first, because queryPosition and the
                // volume refresh only make sense once deviceStatus is PLAYING.
                long start2 = System.currentTimeMillis();
                if (!TextUtils.isEmpty(queryStatus(0, mediaController, device)) && deviceStatus == STATUS_PLAYING) {
                    queryPosition(0, mediaController, device);
                    // A max of 0 means the volume range was never read, so it is requested while
                    // playing.
                    if (PlayData.getInstance().getVolume().max == 0) {
                        requestVolumeRange();
                    }
                    queryVolume(mediaController, device);
                }
                // Keeps a 3-second period measured from the start of this poll: if the poll took
                // 800 ms, the next one is posted in 2200 ms, and if it took over 3 seconds, at
                // once. The loop ends on ERROR or INIT, or when polling is disabled.
                if (deviceStatus != STATUS_ERROR && deviceStatus != STATUS_INIT) {
                    if (enableQueryStatus) {
                        long time = 3000L - (System.currentTimeMillis() - start2);
                        if (time > 0) {
                            msg.getTarget().sendEmptyMessageDelayed(MSG_QUERY_STATUS, time);
                        } else {
                            msg.getTarget().sendEmptyMessage(MSG_QUERY_STATUS);
                        }
                    }
                }
                break;
            case MSG_QUERY_STATUS_LOOP:
                // A single status read; arg1 only tags the log line.
                queryStatus(msg.arg1, mediaController, device);
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Expects getVolumeDbRange to return two space-separated tokens and stores the second as the
     * maximum volume, so "0 100" gives max 100. It returns true only when a value was stored;
     * null, another token count or a non-integer leaves Volume unchanged and returns false, which
     * makes the caller retry.
     */
    private boolean queryVolumeRange2(MediaController mediaController, Device device) {
        boolean ret = false;
        String volumeRange = mediaController.getVolumeDbRange(device);
        MyLog.info(DlnaPlayerManager.TAG, String.format("doQueryVolumeRange()=%s, status=%d", volumeRange, deviceStatus));
        if (volumeRange != null) {
            String[] strings = volumeRange.split(" ");
            if (strings.length == 2 && !TextUtils.isEmpty(strings[1])) {
                try {
                    Volume volume = PlayData.getInstance().getVolume();
                    volume.max = Integer.parseInt(strings[1]);
                    PlayData.getInstance().setVolume(volume);
                    ret = true;
                } catch (NumberFormatException e) {
                }
            }
        }
        return ret;
    }

    /**
     * Removes each posted retry runnable from the handler before emptying the list, so none of
     * them can still run later.
     */
    private void cancelPendingTasks() {
        for (int i = 0; i < pendingTasks.size(); i++) {
            Runnable task = pendingTasks.get(i);
            handler.removeCallbacks(task);
        }
        pendingTasks.clear();
    }

    /**
     * Copies offset, duration and the converted status into videoInfo, then passes it on unless
     * the status name is "idle"; it does nothing before a video is set.
     */
    private void notifyCallback() {
        if (videoInfo == null) {
            return;
        }
        videoInfo.offset = offset;
        videoInfo.duration = duration;
        videoInfo.status = StateConverter.toStateName(deviceStatus);

        MyLog.info(DlnaPlayerManager.TAG, String.format("doCallBack,offset=%d,duration=%d,status=%s", videoInfo.offset, videoInfo.duration, videoInfo.status));

        if ((statusCallback != null) && !TextUtils.equals(videoInfo.status, "idle"))
            statusCallback.onVideoChanged(videoInfo.status, videoInfo);
        else
            MyLog.warning(DlnaPlayerManager.TAG, "doCallBack,忽略 " + videoInfo.status);
    }


    /**
     * Increments under lock and skips 0 when the counter reaches it, so a handed-out id is never
     * 0, the tag that internal polls pass.
     */
    private int nextRequestId() {
        synchronized (lock) {
            ++requestId;
            if (requestId == 0)
                ++requestId;
            return requestId;
        }
    }

    /**
     * Posts the range query with the current device as obj, so handleMessage drops it if device
     * has changed by then; videoInfo must be set because it is read for the log.
     */
    private int requestVolumeRange() {
        int requestId = nextRequestId();

        MyLog.info(TAG, String.format("queryVolumeRange() cid=%s vid=%s streamId=%s status=%d",
                videoInfo.cid, videoInfo.vid, videoInfo.pid, deviceStatus));

        handler.obtainMessage(MSG_GET_VOLUME_RANGE, requestId, 0, device).sendToTarget();

        return requestId;
    }

    /**
     * Returns to the pre-playback state; dontUpdatePosition stays true until the next first
     * PLAYING, while lastPosition, lastDuration and retryCount are kept.
     */
    private void resetState() {
        deviceStatus = STATUS_INIT;
        duration = 0;
        offset = 0;
        emptyStateCount = 0;
        played = false;
        firstPlayTime = 0;
        startTime = 0;
        pendingSeekPosition = -1;
        dontUpdatePosition = true;
        userStop = false;
    }

    /**
     * Asynchronous: it queues a fresh read but returns the Volume cached in PlayData right away,
     * so the caller sees the result of an earlier query.
     */
    public Volume getVolume() {
        int requestId = nextRequestId();
        handler.obtainMessage(MSG_GET_VOLUME, requestId, 0).sendToTarget();
        return PlayData.getInstance().getVolume();
    }

    /**
     * An integer reply is applied to PlayData; an empty or non-numeric reply is ignored, and the
     * raw string is still returned.
     */
    private String queryVolume(MediaController mediaController, Device device) {
        String volume = mediaController.getVolume(device);
        MyLog.info(DlnaPlayerManager.TAG, String.format("doQueryVolume()=%s , status=%d", volume, deviceStatus));
        try {
            if (!TextUtils.isEmpty(volume)) {
                int i = Integer.parseInt(volume);
                PlayData.getInstance().applyVolume(i);
            }
        } catch (NumberFormatException e) {
        }
        return volume;
    }

    /**
     * Retries Play once when the first call returns 2. Whatever the result, it enables polling and
     * restarts MSG_QUERY_STATUS at once, removing any queued poll so only one loop runs.
     */
    private int play(MediaController mediaController, Device device) {
        int ret = mediaController.play(device);
        if (ret == 2) {
            ret = mediaController.play(device);
        }
        MyLog.info(DlnaPlayerManager.TAG, String.format("doPlay()=%d, renderer=%s", ret, device));
        enableQueryStatus = true;
        handler.removeMessages(MSG_QUERY_STATUS);
        handler.sendEmptyMessage(MSG_QUERY_STATUS);
        return ret;
    }

    private void queryPosition(int requestId, MediaController mediaController, Device device) {
        if (deviceStatus == STATUS_PLAYING) {
            // 获取播放进度前清空原来的值
            avPosition.setCurrentPosition(null);
            // Both fields are cleared so a reply that lacks them parses as 0 instead of repeating
            // old values.
            avPosition.setTrackDuration(null);
            boolean b = mediaController.getPositionInfo(device, avPosition);
            MyLog.info(DlnaPlayerManager.TAG, String.format("doQueryPosition()=%b newPos=%s newDuration=%s oldPos=%d oldDuration=%d vinfoDuration=%d lastPos=%d lastDur=%d status=%d dontUpdatePos=%b lastSetPosTime=%d",
                    b, avPosition.getCurrentPosition(), avPosition.getTrackDuration(), offset, duration, videoInfo.duration, lastPosition, lastDuration, deviceStatus, dontUpdatePosition, lastSeekTime));
            // deviceStatus is checked again because it can change while getPositionInfo waits on
            // the network.
            if (b && (deviceStatus == STATUS_PLAYING)) {
                int d = parseTime(avPosition.getTrackDuration());
                // The separate media-duration query is used only while no duration is known at
                // all.
                if (d <= 0 && duration == 0) {
                    d = parseTime(mediaController.getMediaDuration(device));
                }

                boolean needCallback = false;
                boolean updateDuration = false;
                boolean updatePosition = false;
                if (d > 0 && d != lastDuration) {
                    updateDuration = true;
                }

                int p = 0;
                // Position stays 0, and so is not updated, until the first PLAYING clears
                // dontUpdatePosition and for 1500 ms after each seek.
                if (!dontUpdatePosition && (System.currentTimeMillis() - lastSeekTime) > 1500L) {
                    p = parseTime(avPosition.getCurrentPosition());
                }
                // A positive position is accepted if the duration changed, no position was
                // recorded, the last position exceeded a known duration, or the value moved. For
                // example, lastPosition 120 and p 125 updates; p 120 with an unchanged duration
                // does not.
                if (p > 0
                        && (updateDuration || lastPosition <= 0 || (lastPosition > lastDuration && lastDuration != 0) || p != lastPosition)) {
                    updatePosition = true;
                }

                // The duration is stored only together with an accepted reading, and the listener
                // is called only when offset or duration actually changes.
                if (updateDuration || updatePosition) {
                    if (d > 0) {
                        lastDuration = d;
                        if (d != duration) {
                            duration = d;
                            needCallback = true;
                        }
                    }
                }
                if (updatePosition) {
                    lastPosition = p;
                    if (offset != p) {
                        offset = p;
                        needCallback = true;
                    }
                }
                if (needCallback) {
                    notifyCallback();
                }
            }
        }
    }

    /**
     * Returns the duration reported by the device, or the video's own duration if none was reported yet.
     */
    public int getDuration() {
        if (duration == 0) {
            return (int) videoInfo.duration;
        }
        return duration;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * Reads the transport state into transportInfo and maps it into deviceStatus. It handles
     * start-phase failures, notifies the listener, and returns the raw state, or null when polling
     * is off or the status is ERROR.
     */
    private String queryStatus(int requestId, MediaController mediaController, Device screenDevice) {
        String state = mediaController.getTransportState(screenDevice, transportInfo);
        MyLog.info(TAG, String.format("doQueryStatus(action=%d)=%s transStatus=%s transSpeed=%s status=%d cid=%s vid=%s streamId=%s played=%b enableQueryStatus=%b position=%d duration=%d",
                requestId, state, transportInfo.status, transportInfo.speed, deviceStatus,
                videoInfo.cid, videoInfo.vid, videoInfo.pid, played,
                enableQueryStatus, videoInfo.offset, videoInfo.duration));

        // These early returns leave deviceStatus untouched; an ERROR status also stops the polling
        // loop.
        if (!enableQueryStatus) {
            return null;
        } else if (deviceStatus == STATUS_ERROR) {
            enableQueryStatus = false;
            handler.removeMessages(MSG_QUERY_STATUS);
            return null;
        }

        boolean needCallback = true;

        // A null or empty reply becomes "", so none of the state branches below match and
        // deviceStatus keeps its value.
        if (TextUtils.isEmpty(state)) {
            state = "";
            ++emptyStateCount;
            if (deviceStatus != STATUS_ERROR) {
                if (played ? (emptyStateCount >= 2) : (emptyStateCount < 8 && (System.currentTimeMillis() - startTime) >= 16000L)) {
                    // a missing state is tolerated here
                }
            }
        } else {
            emptyStateCount = 0;
        }

        int oldStatus = deviceStatus;

        MyLog.info(TAG, "query status oldStatus:" + oldStatus + " deviceStatus:" + deviceStatus + " state:" + state + " played:" + played + " userStop:" + userStop);

        if (state.equals("STOPPED")) {
            if (played) {
                deviceStatus = STATUS_STOPPED;
                // A mid-video stop the user did not request, within 3 seconds of the last PLAYING,
                // is ignored and the old status restored. A finished video or a user stop disables
                // polling. For a 600-second video at position 598, skipEnd is 6, and 598 > 594
                // counts as finished.
                if (!isPlayFinished(offset) && !userStop) {
                    if ((System.currentTimeMillis() - lastPlayingTime) <= 3000L) {
                        MyLog.info(TAG, "ignore this stopped oldStatus:" + oldStatus);
                        deviceStatus = oldStatus;
                        needCallback = false;
                    }
                } else {
                    stop2(false, false);
                }
            }
        } else if (state.startsWith("PAUSED_")) {
            // Before the first play, PAUSED leaves the status unchanged, for example at
            // STATUS_START_PLAY.
            if (played)
                deviceStatus = STATUS_PAUSED;
        } else if (state.equals("PLAYING")) {
            lastPlayingTime = System.currentTimeMillis();
            deviceStatus = STATUS_PLAYING;
            // Replays a seek that failed while paused, once the renderer is playing again.
            if (played && pendingSeekPosition >= 0) {
                int position = pendingSeekPosition;
                pendingSeekPosition = -1;
                seekTo(position, mediaController, screenDevice);
            }
        } else if (state.equals("TRANSITIONING")) {
            deviceStatus = STATUS_TRANSITIONING;
        } else if (state.equals("NO_MEDIA_PRESENT")) {
            deviceStatus = STATUS_NO_MEDIA_PRESENT;
        }

        DlnaDeviceInfo deviceInfo = (DlnaDeviceInfo) device.getDevice();
        // During the start phase, STOPPED with ERROR_OCCURRED or NO_MEDIA_PRESENT marks the file
        // unsupported. The start is also lost after 16 seconds without TRANSITIONING or PLAYING,
        // so a PAUSED reply at 17 seconds counts as lost.
        if (!played) {
            boolean lostResponse;
            boolean fileNotSupport = false;
            if (state.equals("STOPPED") && "ERROR_OCCURRED".equals(transportInfo.status)) {
                fileNotSupport = true;
            } else if (deviceStatus == STATUS_NO_MEDIA_PRESENT) {
                fileNotSupport = true;
            }
            if (!fileNotSupport && ((System.currentTimeMillis() - startTime) <= 16000L || state.equals("TRANSITIONING") || state.equals("PLAYING"))) {
                lostResponse = false;
            } else {
                lostResponse = true;
            }
            MyLog.info(TAG, "query status failed:" + lostResponse + "  fileNotSupport:" + fileNotSupport);
            if (lostResponse) {
                // Retries only a video without pid, and fewer than 3 times. stop2 posts a device
                // stop, then AutoRetryCastTask runs after 1 second and RetryCastAgainTask after 8
                // seconds, both tracked for cancellation. Either way no callback is made.
                if (fileNotSupport && videoInfo != null && TextUtils.isEmpty(videoInfo.pid) && retryCount < 3) {
                    stop2(false, true);
                    Runnable castTask = new AutoRetryCastTask(this);
                    pendingTasks.add(castTask);
                    handler.postDelayed(castTask, 1000);
                    Runnable castTaskAgain = new RetryCastAgainTask(this);
                    pendingTasks.add(castTaskAgain);
                    handler.postDelayed(castTaskAgain, 8000);
                } else {
                    MyLog.info(TAG, "query status not play time out");
                }
                needCallback = false;
            }
        }
        // A PLAYING seen while the previous status was still STATUS_START_PLAY does not yet count,
        // so the first play is marked on a later poll.
        if (oldStatus != STATUS_START_PLAY && needCallback && deviceStatus == STATUS_PLAYING) {
            if (!played) {
                Map<String, String> m = new HashMap<String, String>(4);
                m.put("id", deviceInfo.getId());
                m.put("name", deviceInfo.getName());
                TMReport.onMtaReport("t_projection_dlna_start_succ", m);
                retryCount = 0;
                cancelPendingTasks();
                MyLog.info(TAG, String.format("firstPlayed. status=%d cid=%s vid=%s streamId=%s skipStart=%d", deviceStatus, videoInfo.cid, videoInfo.vid, videoInfo.pid, 0));
                // Stamping lastSeekTime makes the first 1.5 seconds of position readings be
                // skipped, like after a seek.
                lastSeekTime = System.currentTimeMillis();
                dontUpdatePosition = false;
                firstPlayTime = System.currentTimeMillis();
                played = true;
                MyLog.info(TAG, String.format("DlnaHelper.selectDevice(%s)", deviceInfo.describe()));
            }
        }
        if (needCallback)
            notifyCallback();

        // A STOPPED status that survived the checks above ends the session with a full reset; an
        // ignored mid-video stop had its status restored and does not get here.
        if (deviceStatus == STATUS_STOPPED) {
            stop2(true, false);
        }

        return state;
    }


    /**
     * Formats seconds as HH:MM:SS (3725 gives 01:02:05) and seeks only while PLAYING or PAUSED,
     * with one retry. A failure while paused keeps the target and freezes position updates until
     * PLAYING replays it. Other failures and other states drop the target and zero lastSeekTime so
     * readings resume.
     */
    private boolean seekTo(int seconds, MediaController mediaController, Device device) {
        String strPos;
        boolean ret;
        dontUpdatePosition = false;
        if (deviceStatus == STATUS_PLAYING || deviceStatus == STATUS_PAUSED) {
            int s = seconds % 60;
            int m = seconds / 60 % 60;
            int h = seconds / 3600;
            strPos = String.format("%02d:%02d:%02d", h, m, s);
            ret = mediaController.seek(device, strPos);
            if (!ret) { // 最多尝试两次
                ret = mediaController.seek(device, strPos);
            }
            if (ret) {
                pendingSeekPosition = -1;
                lastSeekTime = System.currentTimeMillis();
            } else if (deviceStatus == STATUS_PAUSED) {
                dontUpdatePosition = true;
                pendingSeekPosition = seconds;
            } else {
                lastSeekTime = 0;
                pendingSeekPosition = -1;
            }
        } else {
            strPos = "ignored=" + seconds;
            ret = false;
            lastSeekTime = 0;
            pendingSeekPosition = -1;
        }
        MyLog.info(DlnaPlayerManager.TAG, String.format("doSetPosition(pos=%s)=%b status=%d", strPos, ret, deviceStatus));

        return ret;
    }

    @Override
    public void setErrorListener(TransmissionErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void setConnectionListener(DeviceConnectionListener connectionListener) {

    }

    /**
     * Stores the device and creates the TransportInfo and AVPosition holders reused by every later
     * query; play refuses to run until they exist.
     */
    @Override
    public void connect2(DeviceWrapper device) {
        this.device = device;
        transportInfo = new MediaController.TransportInfo();
        avPosition = new MediaController.AVPosition();
        connected = true;
        getVolume();
    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
        statusCallback = listener;
    }

    // Starts playing the given video on the connected renderer.
    @Override
    public void play(VideoInfo videoInfo) {
        if (transportInfo == null || avPosition == null) {
            MyLog.error(TAG, "start fail,connect first");
            return;
        }
        this.videoInfo = videoInfo;
        // The new id tags the MSG_PLAY_CURRENT message; retry tasks from a previous video are
        // cancelled first so they cannot recast it.
        requestId = nextRequestId();

        //clear state
        cancelPendingTasks();

        //get volume
        getVolume();

        handler.obtainMessage(MSG_PLAY_CURRENT, requestId, 0).sendToTarget();
    }

    /**
     * Runs on the handler thread. It builds the DIDL item, resolves redirects, sends
     * SetAVTransportURI and then Play, and reports the outcome.
     */
    private void playCurrentVideo(MediaController mediaController) {
        // clarity list summary for the log
        StringBuilder sb = new StringBuilder();
        List<ClarityInfo> clarityList = videoInfo.clarityList;
        sb.append('{');
        if (clarityList != null) {
            for (ClarityInfo ci : clarityList) {
                if (sb.length() > 1)
                    sb.append(',');
                sb.append('[').append(ci.name).append(']');
            }
        }
        sb.append('}');

        DlnaDeviceInfo deviceInfo = (DlnaDeviceInfo) device.getDevice();
        Device dev = deviceInfo.getDevice();

        Map<String, String> map = new HashMap<String, String>(4);
        map.put("id", deviceInfo.getId());
        map.put("name", deviceInfo.getName());
        TMReport.onMtaReport("t_projection_dlna_start", map);

        UrlItemNode item = new UrlItemNode();

        item.setUPnPClass("object.item.videoItem");

        // Title preference: pidTitle whenever pid is set, else cidTitle, else vidTitle.
        if (!TextUtils.isEmpty(videoInfo.pid)) {
            item.setTitle(videoInfo.pidTitle);
        } else if (!TextUtils.isEmpty(videoInfo.cidTitle)) {
            item.setTitle(videoInfo.cidTitle);
        } else if (!TextUtils.isEmpty(videoInfo.vidTitle)) {
            item.setTitle(videoInfo.vidTitle);
        }
        item.setParentID(0);
        item.setRestricted(0);
        item.setID(0);
        InputStream is = null;
        // Opens the URL with 15-second timeouts and followed redirects; after getInputStream,
        // getURL gives the final address, which replaces videoInfo.url when it is a different
        // network URL. Any failure is logged and the original URL kept; this blocks the handler
        // thread up to the timeouts.
        try {
            URL url = new URL(videoInfo.url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(15 * 1000);
            httpURLConnection.setReadTimeout(15 * 1000);
            httpURLConnection.setInstanceFollowRedirects(true);
            is = httpURLConnection.getInputStream();
            String realUrl = httpURLConnection.getURL().toString();
            if (URLUtil.isNetworkUrl(realUrl) && !videoInfo.url.equals(realUrl)) {
                videoInfo.url = realUrl;
                MyLog.info(DlnaPlayerManager.TAG, String.format("doFetched. Redirected to %s", realUrl));
            }
        } catch (Exception e) {
            MyLog.error(DlnaPlayerManager.TAG, e.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                MyLog.error(DlnaPlayerManager.TAG, e.getMessage());
            }
        }
        // The protocolInfo is built from a fixed MIME type and a fixed set of DLNA feature flags,
        // whatever the video's actual format.
        String contentFeature = "";
        String protocol = "";
        String mimeType = "video/mp4";
        contentFeature = "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01500000000000000000000000000000";
        protocol = "http-get:*:" + mimeType + ":" + contentFeature;

        // The resource URL is HTML-escaped (& becomes &amp;) because it is written into DIDL XML,
        // while setUrl keeps the raw form.
        String url = videoInfo.url;
        if (url != null)
            url = TextUtils.htmlEncode(url);
        AttributeList attributeList = new AttributeList();

        item.setUrl(videoInfo.url);
        item.setResource(url, protocol, attributeList);
        MyLog.info(DlnaPlayerManager.TAG, String.format("startPlay(url=%s, title=%s,duration=%d, defn=%s, mc=%s, render=%s)  cid=%s vid=%s pid=%s status=%d",
                item.getUrl(), item.getTitle(), videoInfo.duration, sb, mediaController, dev.getFriendlyName(),
                videoInfo.cid, videoInfo.vid, videoInfo.pid, deviceStatus));
        // Retries once when the first call returns 1; only 0 counts as success. Success sets
        // STATUS_START_PLAY and starts the 16-second start clock. On failure the status is left as
        // it was and no polling is started.
        int ret = mediaController.setAVTransportURI(dev, item);
        if (ret == 1)
            ret = mediaController.setAVTransportURI(dev, item);
        MyLog.info(DlnaPlayerManager.TAG, "setAVTransportURI ret:" + ret);

        if (ret == 0) {
            deviceStatus = STATUS_START_PLAY;
            startTime = System.currentTimeMillis();
            MyLog.info(DlnaPlayerManager.TAG, "do dlna device Play");
            ret = play(mediaController, dev);
            // A failed Play is only reported; play() has already started the polling loop, which
            // then handles the start timeout.
            if (ret != 0) {
                Map<String, String> m = new HashMap<String, String>(4);
                m.put("id", deviceInfo.getId());
                m.put("name", deviceInfo.getName());
                m.put("error", "do_start_fail");
                TMReport.onMtaReport("t_projection_dlna_error", m);
            }
            MyLog.info(DlnaPlayerManager.TAG, "do dlna device Play Ret:" + ret);
        } else {
            Map<String, String> m = new HashMap<String, String>(4);
            m.put("id", deviceInfo.getId());
            m.put("name", deviceInfo.getName());
            m.put("error", "trans_fail");
            TMReport.onMtaReport("t_projection_dlna_error", m);
            MyLog.info(DlnaPlayerManager.TAG, "do dlna device Play t_projection_dlna_error");
        }
    }

    /**
     * Disables polling and drops a queued poll. clearState resets the playback state. needStop
     * sets INIT and posts MSG_STOP with the current device, so handleMessage stops that renderer
     * and waits for it to settle. It returns the stop's request id, or 0 when no stop was sent;
     * videoInfo must be set.
     */
    int stop2(boolean clearState, boolean needStop) {
        int ret = 0;
        enableQueryStatus = false;
        handler.removeMessages(MSG_QUERY_STATUS);

        MyLog.info(DlnaPlayerManager.TAG, String.format("stop(reset=%b, stopDevice=%b) status=%d cid=%s vid=%s pid=%s",
                clearState, needStop, deviceStatus, videoInfo.cid, videoInfo.vid, videoInfo.pid));
        if (clearState)
            resetState();
        if (needStop) {
            deviceStatus = STATUS_INIT;
            ret = nextRequestId();
            handler.obtainMessage(MSG_STOP, ret, 0, device).sendToTarget();
        }
        return ret;
    }

    @Override
    public void onConnected() {
    }


    /**
     * Applies only to a positive position and a video without pid, and returns false while the
     * duration is unknown. skipEnd is 0 with isSkipOp, otherwise 6 when stopped and 3 while
     * playing. With a 600-second video playing, 598 > 597 is finished, and 597 is not.
     */
    private boolean isPlayFinished(int pos) {
        boolean ret = false;

        int duration = -1;
        int skipEnd = -1;
        if (pos > 0 && TextUtils.isEmpty(videoInfo.pid)) {
            duration = getDuration();
            if (duration > 0) {
                if (videoInfo.isSkipOp) {
                    skipEnd = 0;
                } else {
                    skipEnd = deviceStatus == STATUS_STOPPED ? TIME_STOP_SKIP_ENDS : TIME_PLAY_SKIP_ENDS;
                }
                ret = pos > duration - skipEnd;
            }
        }
        MyLog.info(DlnaPlayerManager.TAG, String.format("isPlayFinish(pos=%d)=%b devPos=%d duration=%d status=%d skipEnd=%d TIME_STOP_SKIP_ENDS=%d TIME_PLAY_SKIP_ENDS=%d",
                pos, ret, offset, duration, deviceStatus, skipEnd, TIME_STOP_SKIP_ENDS, TIME_PLAY_SKIP_ENDS));

        return ret;
    }

    /**
     * Converts the whole-string match "01:02:05" to 3725 seconds and drops any fraction suffix;
     * null, non-matching text or a parse error yields 0, which callers treat as no value.
     */
    private int parseTime(String strTime) {
        int time = 0;
        if (strTime != null) {
            Matcher matcher = timePattern.matcher(strTime);
            if (matcher.matches()) {
                try {
                    time = (Integer.valueOf(matcher.group(1)) * 60 * 60)
                            + Integer.valueOf(matcher.group(2)) * 60
                            + Integer.valueOf(matcher.group(3));
                } catch (Exception e) {
                    MyLog.info(DlnaPlayerManager.TAG, e.getMessage() + "");
                }
            }
        }
        return time;
    }


}
