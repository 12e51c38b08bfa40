// Stand-in for the CyberLink fork's org.cybergarage.util.CyberReport, not the real library: the
// hook through which the stack reports statistics events to the app.
package org.cybergarage.util;

import java.util.Map;

public class CyberReport {
    public static final CyberReport REPORT = new CyberReport();

    private volatile Reporter reporter;

    /**
     * Replaces the current reporter; null drops later events.
     */
    public void setReporter(Reporter reporter) {
        this.reporter = reporter;
    }

    public void report(String eventId, Map<String, String> params) {
        Reporter r = reporter;
        if (r != null) {
            r.report(eventId, params);
        }
    }

    public abstract static class Reporter {
        public abstract void report(String eventId, Map<String, String> params);
    }
}
