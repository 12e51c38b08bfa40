/*
 * Report strategies the app can pick through StatConfig.setReportStrategy.
 */
package com.tencent.odk;

/**
 * How tracked events are reported: INSTANT sends each event at once, BATCH collects them and sends
 * on the batch cycle, ONLY_WIFI sends only while on Wi-Fi, APP_LAUNCH stores them and sends the
 * stored events when the app next starts.
 */
public enum OdkStatReportStrategy {
    INSTANT,
    BATCH,
    ONLY_WIFI,
    APP_LAUNCH
}
