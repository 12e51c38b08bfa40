/*
 * Keeps all crash state in static fields: the three ids, the callback and strategy from init, and
 * the previous default handler. The handler is installed once per process; later init calls only
 * swap the callback and strategy, which handleCrash reads fresh on each crash.
 */
package c.c.a.b;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the crash-report SDK's static facade (obfuscated name d), not the real library.
 * It uploads nothing: it keeps the ids it is given, and init installs an uncaught-exception
 * handler that runs the registered {@link a_2} callback the way the SDK does, writes a plain text
 * report into the strategy's folder and then hands the crash on to the previous handler. Native
 * crashes are not caught (the stand-in native library has no handler).
 */
public final class d {
    private static String userId = "";
    private static String deviceId = "";
    private static String appId = "";
    private static String tombDir;
    private static a_2 callback;
    private static e strategy;
    private static Context appContext;
    private static Thread.UncaughtExceptionHandler previousHandler;
    private static boolean installed;

    private d() {
    }

    /**
     * Sets the user id reported with each crash.
     */
    public static void b(Context context, String userId) {
        d.userId = userId;
    }

    /**
     * Sets the device id reported with each crash.
     */
    public static void a(Context context, String deviceId) {
        d.deviceId = deviceId;
    }

    /**
     * Sets the app id (report host) reported with each crash.
     */
    public static void a(String appId) {
        d.appId = appId;
    }

    /**
     * Init: records the callback and the strategy and installs the crash handler once.
     */
    public static synchronized void a(Context context, a_2 listener, Object uploadListener, boolean debug, e crashStrategy) {
        appContext = context == null ? null : context.getApplicationContext();
        callback = listener;
        strategy = crashStrategy;
        if (!installed) {
            installed = true;
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(d::onUncaughtException);
        }
    }

    /**
     * Native crash init: records the tombstone folder.
     */
    public static void a(Context context, String tombDir, boolean enable) {
        // tombDir is stored but never read, so enabling native crashes changes nothing.
        d.tombDir = enable ? tombDir : null;
    }

    /**
     * Runs the callback for a Java crash and writes the report; returns the report file, or null
     * when no folder is set or the write fails.
     */
    public static File handleCrash(Thread thread, Throwable ex) {
        a_2 cb = callback;
        String type = ex.getClass().getName();
        // A null message becomes the text "null", so the report always has a message line.
        String message = String.valueOf(ex.getMessage());
        StringWriter stackWriter = new StringWriter();
        ex.printStackTrace(new PrintWriter(stackWriter));
        String stack = stackWriter.toString();
        int pid = android.os.Process.myPid();
        long time = System.currentTimeMillis();
        String extraMessage = null;
        byte[] extraData = null;
        if (cb != null) {
            cb.b(false);
            extraMessage = cb.a(false, type, message, stack, pid, time);
            extraData = cb.b(false, type, message, stack, pid, time);
            String process = appContext == null ? "" : appContext.getPackageName();
            cb.a(false, type, message, extraMessage, pid, time, thread.getName(), process,
                    extraData == null ? null : new String(extraData, StandardCharsets.UTF_8), stack);
        }
        File report = writeReport(type, message, extraMessage, extraData, pid, time, thread.getName(), stack);
        if (cb != null) {
            cb.a(false);
        }
        return report;
    }

    private static void onUncaughtException(Thread thread, Throwable ex) {
        try {
            handleCrash(thread, ex);
        } finally {
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, ex);
            }
        }
    }

    private static File writeReport(String type, String message, String extraMessage, byte[] extraData,
                                    int pid, long time, String threadName, String stack) {
        e s = strategy;
        if (s == null || s.getDir() == null) {
            return null;
        }
        File dir = new File(s.getDir());
        File file = new File(dir, "crash_" + time + ".txt");
        StringBuilder text = new StringBuilder()
                .append("appId=").append(appId).append('\n')
                .append("userId=").append(userId).append('\n')
                .append("deviceId=").append(deviceId).append('\n')
                .append("pid=").append(pid).append('\n')
                .append("thread=").append(threadName).append('\n')
                .append("time=").append(time).append('\n')
                .append("type=").append(type).append('\n')
                .append("message=").append(message).append('\n');
        if (extraMessage != null) {
            text.append("extra=").append(extraMessage).append('\n');
        }
        if (extraData != null) {
            text.append("extraData=").append(new String(extraData, StandardCharsets.UTF_8)).append('\n');
        }
        text.append(stack);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException ignored) {
            return null;
        }
    }
}
