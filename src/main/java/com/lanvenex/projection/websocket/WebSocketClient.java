/*
 * Adapts the Java-WebSocket client to a local Listener. Each library event goes to the matching
 * Listener method: onOpen becomes onHandshake and binary frames become onBinaryMessage. When no
 * listener is given, events are dropped. The constructor installs an SSL socket factory before any
 * connect, because the library uses it when connect opens the socket. close adds explicit stream
 * shutdown after the library's own close.
 */
package com.lanvenex.projection.websocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Wraps a single websocket client connection and forwards its events to a {@link Listener}.
 */
public class WebSocketClient extends org.java_websocket.client.WebSocketClient {

    private Listener callback;

    public WebSocketClient(URI serverUri, Listener callback) {
        // Uses the RFC 6455 draft by default.
        this(serverUri, new org.java_websocket.drafts.Draft_6455(), callback);
    }

    public WebSocketClient(URI serverUri, org.java_websocket.drafts.Draft draft, Listener callback) {
        // Passes a connect timeout of 0. ConnectTask limits the attempt with its own 1500 ms timer
        // on the manager's handler.
        this(serverUri, draft, null, 0, callback);
    }

    public WebSocketClient(URI serverUri, org.java_websocket.drafts.Draft draft, Map<String, String> extraHeaders, int connectTimeout, Listener callback) {
        super(serverUri, draft, extraHeaders, connectTimeout);
        try {
            SSLContext ssl = SSLContext.getInstance("SSL");
            // default trust managers: the server certificate chain is verified
            ssl.init(null, null, new SecureRandom());
            setSocketFactory(ssl.getSocketFactory());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.callback = callback;
    }

    @Override
    public void onMessage(String message) {
        if (callback != null) {
            callback.onMessage(message);
        }
    }

    @Override
    public void onMessage(ByteBuffer message) {
        if (callback != null) {
            callback.onBinaryMessage(message);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (callback != null) {
            callback.onClose(code, reason, remote);
        }
    }

    @Override
    public void onError(Exception ex) {
        if (callback != null) {
            callback.onError(ex);
        }
    }

    @Override
    public void onOpen(org.java_websocket.handshake.ServerHandshake serverHandshakeData) {
        if (callback != null) {
            callback.onHandshake(serverHandshakeData);
        }
    }

    @Override
    public void close() {
        try {
            // The library's close starts the closing handshake. The socket's streams are then
            // closed directly, unless the socket is missing, unconnected or already closed. Any
            // exception is printed and swallowed.
            super.close();
            Socket socket = getSocket();
            if (socket == null) {
                return;
            }
            if (!socket.isConnected() || socket.isClosed()) {
                return;
            }
            if (!socket.isInputShutdown()) {
                InputStream inputStream = socket.getInputStream();
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            if (!socket.isOutputShutdown()) {
                OutputStream outputStream = socket.getOutputStream();
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connect() {
        // The library's connect runs the connection on its own thread and returns without waiting
        // for the handshake.
        super.connect();
    }

    /**
     * Receives the events forwarded by the overridden library methods above, one callback for each
     * event.
     */
    public interface Listener {
        void onMessage(String text);

        void onBinaryMessage(ByteBuffer bytes);

        void onClose(int code, String reason, boolean remote);

        void onHandshake(org.java_websocket.handshake.ServerHandshake serverHandshakeData);

        void onError(Exception ex);
    }
}
