/*
 * Static helper around adblib's handshake, split into a short timed attempt and an open-ended
 * wait.
 */
package com.lanvenex.remotedevicehelp.sdk.core.Adb;

import com.tananaev.adblib.AdbConnection;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Connect with a prompt callback on top of adblib's AdbConnection. A device that already trusts the
 * key answers the handshake at once; one that does not asks its user to accept the key, so when no
 * answer has come within PROMPT_AFTER_MS, onAUTH is called and the connect waits on until the user
 * accepts or the connection is closed (which throws).
 */
public class AuthConnect {
    /**
     * The 1.5-second limit, in milliseconds, before the prompt callback is made.
     */
    private static final long PROMPT_AFTER_MS = 1500;

    public interface OnAuthListener {
        void onAUTH();
    }

    public static void connect(AdbConnection connection, OnAuthListener listener) throws IOException, InterruptedException {
        // True means the handshake finished within the timeout, and the listener is never called.
        if (connection.connect(PROMPT_AFTER_MS, TimeUnit.MILLISECONDS, false)) {
            return;
        }
        // The listener is optional; with null the method still waits for the device.
        if (listener != null) {
            listener.onAUTH();
        }
        // Waits for the device's CNXN; throws IOException once the connection is closed.
        connection.getMaxData();
    }
}
