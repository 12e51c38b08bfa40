/*
 * Process-wide, lazily created CyberLink resources: one MediaController and one HandlerThread
 * named "DLNA". Each is built with double-checked locking on a volatile field, so threads see a
 * fully built object. The static setters route CyberLink's debug output and event reports into
 * app-supplied sinks.
 */
package com.lanvenex.projection.dlna;

import android.os.HandlerThread;
import android.os.Looper;

import com.lanvenex.common.Logger;
import com.lanvenex.common.MtaReportListener;

import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.util.CyberReport;
import org.cybergarage.util.CyberSetting;
import org.cybergarage.util.Debug;

public class DlnaRuntime {
    private static volatile HandlerThread searchThread;
    private static volatile MediaController mediaController;

    public static Looper getLooper(){
        ensureThread();
        // The first call starts the thread, so its Looper is ready when returned.
        return searchThread.getLooper();
    }

    public static MediaController getMediaController() {
        if(mediaController == null){
            // This lock is on MediaController.class, separate from the DlnaRuntime.class lock used
            // for the thread.
            synchronized (MediaController.class){
                if(mediaController == null){
                    mediaController =  new MediaController();
                    // IPv6 and debug output are switched on only once, when the controller is
                    // first created.
                    CyberSetting.setEnableIPV6(true);
                    Debug.on();
                }
            }
        }
        return mediaController;
    }

    private static void ensureThread() {
        if(searchThread == null) {
            synchronized (DlnaRuntime.class) {
                if(searchThread == null){
                    searchThread = new HandlerThread("DLNA");
                    searchThread.start();
                }
            }
        }
    }

    public static void setReporter(MtaReportListener ma) {
        // Each call replaces the previous reporter.
        CyberReport.REPORT.setReporter(new ReportAdapter(ma));
    }
    public static void setLogPrinter(Logger onLogListener){
        Debug.debug.setPrinter(new LogAdapter(onLogListener));
    }
}
