/*
 * Wraps adblib's connection together with the socket it was created on: create builds the library
 * connection, connect runs the handshake, open starts streams, and close shuts the connection
 * down. closed is volatile, so a close made on one thread is seen by isClosed on another.
 */
package com.lanvenex.cast.framework.core.upgrade.install.adb;

import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

/**
 * An adblib connection in the shape the installer uses: connect tells a listener when adbd waits
 * for the user to accept this key, and isClosed reports a closed connection or socket.
 */
public final class AdbConnection implements Closeable {

    /**
     * Called when the handshake has not finished after a short wait, which means the device is
     * asking the user to accept this key.
     */
    public interface AuthListener {
        void onAuth();
    }

    private static final long AUTH_PROMPT_DELAY_MS = 5000;

    private final Socket socket;
    private final com.tananaev.adblib.AdbConnection connection;
    private volatile boolean closed;

    private AdbConnection(Socket socket, com.tananaev.adblib.AdbConnection connection) {
        this.socket = socket;
        this.connection = connection;
    }

    /**
     * The library connection is created here but not yet connected; connect must be called before
     * it is used.
     */
    public static AdbConnection create(Socket socket, AdbCrypto keyPair) throws IOException {
        return new AdbConnection(socket, com.tananaev.adblib.AdbConnection.create(socket, keyPair));
    }

    /**
     * Blocks until the connection is up; throws when adbd refuses it or the socket fails.
     */
    public void connect(AuthListener listener) throws IOException, InterruptedException {
        // Returns false when the handshake has not finished within AUTH_PROMPT_DELAY_MS, which is
        // 5000 ms; only then is the listener told.
        if (!connection.connect(AUTH_PROMPT_DELAY_MS, TimeUnit.MILLISECONDS, false)) {
            if (listener != null) {
                listener.onAuth();
            }
            // Waits for the handshake to finish (or fail) after the user's answer.
            connection.getMaxData();
        }
    }

    public AdbStream open(String destination) throws IOException, InterruptedException {
        return connection.open(destination);
    }

    /**
     * True after close(), or when the socket itself has been closed by another holder of it.
     */
    public boolean isClosed() {
        return closed || socket.isClosed();
    }

    @Override
    public void close() throws IOException {
        // Set before the library connection is closed, so isClosed already reports true even if
        // connection.close throws.
        closed = true;
        connection.close();
    }
}
