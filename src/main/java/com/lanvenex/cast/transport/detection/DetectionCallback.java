/*
 * Called by NetSettingDetector when a device appears during an active detection window.
 */
package com.lanvenex.cast.transport.detection;

public interface DetectionCallback {
    void onDetected();
}
