/*
 * Opens a TCP connection to ip:port, sends the given bytes once, and closes.
 */
package com.lanvenex.remotedevicehelp.sdk.utils;

/**
 * One-shot TCP send: connects, writes the bytes and closes. Failures are logged by SocketClient.
 */
public class SocketUtil {

    public static void sendSocketData(String ip, byte[] data, int port) {
        SocketClient client = new SocketClient(ip, port);
        // When the connection fails, nothing is sent, but close still runs so the client is
        // released either way.
        if (client.isConnected()) {
            client.senBytes(data);
        }
        client.close();
    }
}
