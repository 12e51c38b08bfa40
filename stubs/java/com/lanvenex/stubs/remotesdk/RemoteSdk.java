// Stand-in for the maker's native library "remotesdk" (its Java half: stubs/native/remotesdk.c forwards
// the natives here), not the real library.
package com.lanvenex.stubs.remotesdk;

import android.content.Context;

import com.lanvenex.remotedevicehelp.sdk.enternal.ScanTask;
import com.lanvenex.remotedevicehelp.sdk.utils.MtaReportMng;
import com.lanvenex.remotedevicehelp.sdk.utils.NatviteLogMng;
import com.lanvenex.transmissionsdk.api.model.Business;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;
import com.lanvenex.transmissionsdk.api.model.TmMessage;
import com.lanvenex.transmissionsdk.api.model.TmReplyMessage;
import com.lanvenex.transmissionsdk.connect.Connect;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * RDSDKMgr's natives: the SDK's state and the LAN scan.
 * <p>
 * A scan sends one probe, a wire message {"head":{"cmd":"scan"},"body":{"guid","service_type"}}, by
 * UDP to port {@link #DISCOVERY_PORT} of every address of the /24 of the phone's Wi-Fi address (the
 * localIp RDSDKMgr passes), then for {@link #SCAN_WINDOW_MS} takes the answers: a TV answers with
 * its DeviceInfo JSON as body (guid, name, qua, port, type, isInstallApp, businesses). The address
 * is the one the answer came from. Each device that answers goes to the results (kept until cleared or
 * removed) and, once a scan, to ScanTask.onDeviceFound; ScanTask hears onScanStarted first and
 * onScanFinished, onScanCancel or onScanError(code) last.
 */
public final class RemoteSdk {
    /** UDP port a TV answers scan probes on (the number of the first transmission port). */
    public static final int DISCOVERY_PORT = Connect.ports[0];
    static final long SCAN_WINDOW_MS = 1500;
    static final String VERSION = "1.0.0-stand-in";
    /** onScanError codes: the probe socket failed; localIp is no address. */
    static final int SCAN_ERROR_SOCKET = 1;
    static final int SCAN_ERROR_ADDRESS = 2;

    /**
     * volatile because the scan thread reads it while updateGUID runs elsewhere; a null GUID is
     * stored as empty.
     */
    static volatile String guid = "";
    /** Fields the SDK adds to the body of its connect message (setConnectMsgBody). */
    static final Map<String, String> connectMsgBody = new LinkedHashMap<>();
    /** Found devices by ip:port, in the order they were found. */
    private static final Map<String, DeviceInfo> results = new LinkedHashMap<>();
    private static Scan scan;

    private RemoteSdk() {
    }

    static void log(int level, String msg) {
        NatviteLogMng.LOG(level, "remotesdk", msg);
    }

    public static void initNative(Object sdk, Context context) {
        log(2, "init " + VERSION);
    }

    public static void updateGUID(Object sdk, String phoneGuid) {
        guid = phoneGuid == null ? "" : phoneGuid;
    }

    public static void setConnectMsgBody(Object sdk, String key, String value) {
        synchronized (connectMsgBody) {
            if (value == null) {
                connectMsgBody.remove(key);
            } else {
                connectMsgBody.put(key, value);
            }
        }
    }

    public static String getPlugVersion(Object sdk) {
        return VERSION;
    }

    /**
     * Hands the SDK's own statistics to the app: one event with the library version.
     */
    public static void onMtaReport(Object sdk) {
        MtaReportMng.onMtaReport("t_remote_sdk_init", "[{\"plug_version\":\"" + VERSION + "\"}]");
    }

    public static List<DeviceInfo> scanManager_getScanResult(Object sdk) {
        synchronized (results) {
            return new ArrayList<>(results.values());
        }
    }

    public static void scanManager_clearScanResult(Object sdk) {
        synchronized (results) {
            results.clear();
        }
    }

    public static boolean scanManager_removeDevice(Object sdk, DeviceInfo device) {
        synchronized (results) {
            // The key is ipAddr:port, the same one the scan uses, so one address with two ports
            // makes two entries.
            return device != null && results.remove(device.ipAddr + ":" + device.port) != null;
        }
    }

    /**
     * A new scan replaces a running one, which ends with onScanCancel.
     */
    public static synchronized void startScan(Object sdk, String localIp, int serviceType) {
        // Cancelling first closes the old socket, so its blocked receive throws and that scan ends
        // with onScanCancel.
        cancelScan(sdk);
        scan = new Scan(localIp, serviceType);
        scan.start();
    }

    public static synchronized void cancelScan(Object sdk) {
        if (scan != null) {
            scan.cancelled = true;
            if (scan.socket != null) {
                scan.socket.close();
            }
            scan = null;
        }
    }

    private static final class Scan extends Thread {
        final String localIp;
        final int serviceType;
        final DatagramSocket socket;
        final Set<String> seen = new HashSet<>();
        volatile boolean cancelled;

        Scan(String localIp, int serviceType) {
            super("remotesdk-scan");
            setDaemon(true);
            this.localIp = localIp;
            this.serviceType = serviceType;
            DatagramSocket s = null;
            try {
                s = new DatagramSocket();
            } catch (IOException e) {
                log(4, "scan socket: " + e);
            }
            socket = s;
        }

        @Override
        public void run() {
            ScanTask.getInstance().onScanStarted();
            if (socket == null) {
                ScanTask.getInstance().onScanError(SCAN_ERROR_SOCKET);
                return;
            }
            try {
                byte[] net = InetAddress.getByName(localIp).getAddress();
                TmMessage probe = new TmMessage();
                probe.head.cmd = "scan";
                probe.head.from = "remotesdk";
                probe.put("guid", guid);
                probe.put("service_type", serviceType);
                byte[] data = probe.toString().getBytes(StandardCharsets.UTF_8);
                // Probes hosts 1 to 254 of the phone's /24: a localIp a.b.c.37 probes a.b.c.1
                // through a.b.c.254, skipping .0 and .255.
                for (int host = 1; host < 255; host++) {
                    byte[] address = {net[0], net[1], net[2], (byte) host};
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByAddress(address), DISCOVERY_PORT));
                }
                long end = System.currentTimeMillis() + SCAN_WINDOW_MS;
                byte[] buffer = new byte[8192];
                while (!cancelled) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    // The timeout shrinks to what is left of the 1500 ms window, so a steady
                    // stream of answers cannot stretch the scan.
                    socket.setSoTimeout((int) left);
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    TmReplyMessage answer = TmReplyMessage.build(
                            new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                    if (answer != null && "scan".equals(answer.head.cmd)) {
                        DeviceInfo device = toDevice(answer.body, packet.getAddress().getHostAddress());
                        synchronized (results) {
                            results.put(device.ipAddr + ":" + device.port, device);
                        }
                        // results is refreshed on every answer, but seen limits onDeviceFound to
                        // once per ip:port in each scan.
                        if (seen.add(device.ipAddr + ":" + device.port)) {
                            ScanTask.getInstance().onDeviceFound(device);
                        }
                    }
                }
            } catch (IOException e) {
                // A cancel closes the socket, so the exception that follows is expected and falls
                // through to onScanCancel.
                if (!cancelled) {
                    log(4, "scan failed: " + e);
                    ScanTask.getInstance().onScanError(e instanceof java.net.UnknownHostException
                            ? SCAN_ERROR_ADDRESS : SCAN_ERROR_SOCKET);
                    socket.close();
                    return;
                }
            }
            socket.close();
            if (cancelled) {
                ScanTask.getInstance().onScanCancel();
            } else {
                ScanTask.getInstance().onScanFinished();
            }
        }
    }

    private static DeviceInfo toDevice(JSONObject body, String ip) {
        DeviceInfo device = new DeviceInfo();
        device.ipAddr = ip;
        device.guid = body.optString("guid");
        device.name = body.optString("name");
        device.qua = body.optString("qua");
        device.port = body.optInt("port");
        device.type = body.optInt("type");
        device.isInstallApp = body.optBoolean("isInstallApp");
        JSONObject businesses = body.optJSONObject("businesses");
        if (businesses != null) {
            device.businesses = new HashMap<>();
            for (Iterator<String> keys = businesses.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject b = businesses.optJSONObject(key);
                if (b != null) {
                    device.businesses.put(key, new Business(b.optString("type", key), b.optInt("version")));
                }
            }
        }
        return device;
    }
}
