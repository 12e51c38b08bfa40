// Stand-in for the maker's native library "remotesdk" (its Java half: stubs/native/remotesdk.c forwards
// the natives here), not the real library.
package com.lanvenex.stubs.remotesdk;

import com.lanvenex.remotedevicehelp.sdk.core.transport.TransportClient;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;
import com.lanvenex.transmissionsdk.api.model.TmMessage;
import com.lanvenex.transmissionsdk.api.model.TmReplyMessage;
import com.lanvenex.transmissionsdk.api.model.TransmissionException;
import com.lanvenex.transmissionsdk.connect.Connect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TransportClient's natives: one TCP connection per TV address, carrying wire messages as JSON
 * lines. connectJni returns at once and connects on its own thread, on the device's port or, with
 * none, on the ports of Connect.ports in order. Once connected it sends the SDK's connect message
 * {"head":{"cmd":"connect"},"body":{"guid", connect message body fields}} and reports
 * TransportClient.onConnected(1, device, null); a failed connect reports code 1 with a
 * TransmissionException. Each line the TV sends goes to TransportClient.onMessage as a
 * TmReplyMessage; when the TV closes the connection, onConnected(2, device, null) follows.
 */
public final class Transport {
    static final int CONNECT_TIMEOUT_MS = 3000;
    /** Return codes of the natives (0 is success) and the errCode of a failed connect. */
    static final int ERR_NO_DEVICE = 1;
    static final int ERR_NOT_CONNECTED = 2;
    static final int ERR_SEND = 3;
    static final int ERR_CONNECT = 4;

    private static final Map<String, Link> links = new ConcurrentHashMap<>();

    private Transport() {
    }

    public static int connectJni(Object client, final DeviceInfo device) {
        if (device == null || device.ipAddr == null || device.ipAddr.isEmpty()) {
            RemoteSdk.log(4, "connect: no device address");
            return ERR_NO_DEVICE;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                connect(device);
            }
        }, "remotesdk-link-" + device.ipAddr);
        thread.setDaemon(true);
        thread.start();
        return 0;
    }

    public static int sendMessageJni(Object client, DeviceInfo device, String message) {
        Link link = device == null ? null : links.get(device.ipAddr);
        if (link == null) {
            RemoteSdk.log(3, "send: not connected to " + (device == null ? null : device.ipAddr));
            return ERR_NOT_CONNECTED;
        }
        return link.write(message) ? 0 : ERR_SEND;
    }

    /** A live connection is reused; otherwise this thread connects and then reads until the end. */
    private static void connect(DeviceInfo device) {
        Link live = links.get(device.ipAddr);
        if (live != null) {
            TransportClient.getInstance().onConnected(1, device, null);
            return;
        }
        int[] ports = device.port > 0 ? new int[]{device.port} : Connect.ports;
        Link link = null;
        IOException failure = null;
        for (int port : ports) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(device.ipAddr, port), CONNECT_TIMEOUT_MS);
                link = new Link(socket);
                break;
            } catch (IOException e) {
                failure = e;
                close(socket);
            }
        }
        if (link == null) {
            RemoteSdk.log(4, "connect " + device.ipAddr + " failed: " + failure);
            TransportClient.getInstance().onConnected(1, device,
                    new TransmissionException(ERR_CONNECT, "connect " + device.ipAddr + " failed: " + failure));
            return;
        }
        links.put(device.ipAddr, link);
        TmMessage hello = new TmMessage();
        hello.head.cmd = "connect";
        hello.head.from = "remotesdk";
        hello.put("guid", RemoteSdk.guid);
        synchronized (RemoteSdk.connectMsgBody) {
            for (Map.Entry<String, String> field : RemoteSdk.connectMsgBody.entrySet()) {
                hello.put(field.getKey(), field.getValue());
            }
        }
        link.write(hello.toString());
        TransportClient.getInstance().onConnected(1, device, null);
        try {
            String line;
            while ((line = link.in.readLine()) != null) {
                TmReplyMessage reply = TmReplyMessage.build(line);
                if (reply != null) {
                    TransportClient.getInstance().onMessage(device, reply, null);
                } else {
                    RemoteSdk.log(3, "not a message: " + line);
                }
            }
        } catch (IOException e) {
            RemoteSdk.log(2, "link " + device.ipAddr + " ended: " + e);
        }
        links.remove(device.ipAddr, link);
        close(link.socket);
        TransportClient.getInstance().onConnected(2, device, null);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignore) {
        }
    }

    private static final class Link {
        final Socket socket;
        final BufferedReader in;
        final OutputStream out;

        Link(Socket socket) throws IOException {
            this.socket = socket;
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = socket.getOutputStream();
        }

        synchronized boolean write(String message) {
            try {
                out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                return true;
            } catch (IOException e) {
                RemoteSdk.log(4, "send failed: " + e);
                close(socket);
                return false;
            }
        }
    }
}
