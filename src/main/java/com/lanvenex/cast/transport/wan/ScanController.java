/*
 * Holds a pause flag for LAN search. resumeScan clears it and sends one search(1) request to the
 * projection library, pauseScan sets it, and run sends a search only while the flag is clear.
 */
package com.lanvenex.cast.transport.wan;

import com.lanvenex.projection.helper.ProjectionHelper;

public class ScanController implements Runnable {
    private boolean paused = false;
    /**
     * Static, so all instances serialize on one monitor when reading or writing paused.
     */
    private static final Object lock = new Object();

    @Override
    public void run() {
        synchronized (lock) {
            if (paused) {
                return;
            }
        }
        sendScanCommand();
    }

    public void resumeScan() {
        pauseScan();
        synchronized (lock) {
            paused = false;
        }
        sendScanCommand();
    }

    public void pauseScan() {
        synchronized (lock) {
            paused = true;
        }
    }

    private void sendScanCommand() {
        ProjectionHelper.getInstance().search(1);
    }
}
