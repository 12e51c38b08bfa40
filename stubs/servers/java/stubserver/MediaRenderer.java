/*
 * Runs as three threads of work that meet on the instance's fields. The constructor opens an HTTP
 * server on an ephemeral port, a unicast socket for search replies, and a multicast socket on port
 * 1900 joined on the loopback interface, then starts a daemon thread that reads searches and
 * answers them. serve routes HTTP requests to the description, to SCPDs generated from the action
 * tables, or to control, which parses the SOAP call, logs it, then runs advance and act together
 * under the instance lock. Position is never ticked by a timer: it is worked out from clock when
 * read, so reaching the end shows only when state, positionSeconds or an action reads it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.LongSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for a DLNA media renderer on the phone's Wi-Fi (a TV or box that plays a URL), not a
 * real device: it answers SSDP M-SEARCH (239.255.255.250:1900, joined on the loopback interface)
 * with its description URL on stub.net + ".100", serves that description and the AVTransport:1
 * and RenderingControl:1 SCPDs, and handles their SOAP actions on its own state: URI, transport
 * state and status, position, volume. It plays nothing: Play fetches the URI as a renderer would;
 * media it cannot fetch stops it on its own (STOPPED, ERROR_OCCURRED), and the media answer's
 * X-Content-Duration gives the track length, after which it stops on its own. The position runs
 * on {@link #clock} (the wall clock unless a test hands it its own). Its udn is new for each
 * instance, so a test tells its own renderer from another run's.
 */
public final class MediaRenderer {
    public static final String AVTRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING = "urn:schemas-upnp-org:service:RenderingControl:1";
    static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    static final String GROUP = "239.255.255.250";

    // action: "in" arguments, then "out" arguments (name/related state variable)
    private static final Map<String, String[][]> AVT_ACTIONS = new LinkedHashMap<>();
    private static final Map<String, String[][]> RC_ACTIONS = new LinkedHashMap<>();
    static {
        String[] id = {"InstanceID", "A_ARG_TYPE_InstanceID"};
        AVT_ACTIONS.put("SetAVTransportURI", new String[][]{{id[0], id[1], "CurrentURI", "AVTransportURI",
                "CurrentURIMetaData", "AVTransportURIMetaData"}, {}});
        AVT_ACTIONS.put("Play", new String[][]{{id[0], id[1], "Speed", "TransportPlaySpeed"}, {}});
        AVT_ACTIONS.put("Stop", new String[][]{id, {}});
        AVT_ACTIONS.put("Pause", new String[][]{id, {}});
        AVT_ACTIONS.put("Seek", new String[][]{{id[0], id[1], "Unit", "A_ARG_TYPE_SeekMode",
                "Target", "A_ARG_TYPE_SeekTarget"}, {}});
        AVT_ACTIONS.put("GetTransportInfo", new String[][]{id, {"CurrentTransportState", "TransportState",
                "CurrentTransportStatus", "TransportStatus", "CurrentSpeed", "TransportPlaySpeed"}});
        AVT_ACTIONS.put("GetPositionInfo", new String[][]{id, {"Track", "CurrentTrack",
                "TrackDuration", "CurrentTrackDuration", "TrackMetaData", "CurrentTrackMetaData",
                "TrackURI", "CurrentTrackURI", "RelTime", "RelativeTimePosition", "AbsTime",
                "AbsoluteTimePosition", "RelCount", "RelativeCounterPosition", "AbsCount",
                "AbsoluteCounterPosition"}});
        AVT_ACTIONS.put("GetMediaInfo", new String[][]{id, {"NrTracks", "NumberOfTracks",
                "MediaDuration", "CurrentMediaDuration", "CurrentURI", "AVTransportURI",
                "CurrentURIMetaData", "AVTransportURIMetaData", "NextURI", "NextAVTransportURI",
                "NextURIMetaData", "NextAVTransportURIMetaData", "PlayMedium", "PlaybackStorageMedium",
                "RecordMedium", "RecordStorageMedium", "WriteStatus", "RecordMediumWriteStatus"}});
        RC_ACTIONS.put("GetVolume", new String[][]{{id[0], id[1], "Channel", "A_ARG_TYPE_Channel"},
                {"CurrentVolume", "Volume"}});
        RC_ACTIONS.put("SetVolume", new String[][]{{id[0], id[1], "Channel", "A_ARG_TYPE_Channel",
                "DesiredVolume", "Volume"}, {}});
    }

    public final String udn = "uuid:" + UUID.randomUUID();
    public final String friendlyName;
    /** Every action handled, in order ("Play", "Stop", ...). */
    public final List<String> actions = new CopyOnWriteArrayList<>();
    /** The clock playback runs on, in ms. */
    public volatile LongSupplier clock = System::currentTimeMillis;

    private final String location;
    private final MulticastSocket ssdp;
    private final DatagramSocket unicast;

    private String uri = "";
    private String metadata = "";
    private String state = "NO_MEDIA_PRESENT";
    private String status = "OK";
    private long duration;       // ms, 0 while unknown
    private long position;       // ms, where playback stood when it last changed
    private long playingSince;   // clock when PLAYING began or last changed
    private int volume = 30;

    private MediaRenderer(String address) throws IOException {
        friendlyName = "Renderer stand-in " + address;
        InetAddress bind = InetAddress.getByName(address);
        HttpServer http = HttpServer.create(new InetSocketAddress(bind, 0), 0);
        http.createContext("/", this::serve);
        http.start();
        location = "http://" + address + ":" + http.getAddress().getPort() + "/description.xml";
        unicast = new DatagramSocket(new InetSocketAddress(bind, 0));
        ssdp = new MulticastSocket(null);
        ssdp.setReuseAddress(true);
        ssdp.bind(new InetSocketAddress(1900));
        NetworkInterface loopback = NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1"));
        ssdp.joinGroup(new InetSocketAddress(InetAddress.getByName(GROUP), 1900), loopback);
        Thread listener = new Thread(this::listen, "MediaRenderer-ssdp");
        listener.setDaemon(true);
        listener.start();
    }

    /** A renderer on stub.net + ".100". */
    public static MediaRenderer start() {
        try {
            return new MediaRenderer(System.getProperty("stub.net") + ".100");
        } catch (IOException e) {
            throw new IllegalStateException("renderer stand-in cannot start", e);
        }
    }

    public synchronized String uri() {
        return uri;
    }

    public synchronized String state() {
        advance();
        return state;
    }

    public synchronized long positionSeconds() {
        advance();
        return current() / 1000;
    }

    // ---- SSDP ----

    private void listen() {
        byte[] buffer = new byte[4096];
        while (!ssdp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                ssdp.receive(packet);
                answer(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1),
                        packet.getSocketAddress());
            } catch (IOException e) {
                // closed, or the answer could not be sent: the control point searches again
            }
        }
    }

    /**
     * Only answers searches, and answers at once, without the random delay up to MX; it never
     * sends NOTIFY alive or byebye announcements, which a UPnP device multicasts on its own.
     */
    private void answer(String message, SocketAddress from) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String[] lines = message.split("\r\n");
        if (!lines[0].startsWith("M-SEARCH")) {
            return;
        }
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toUpperCase(), lines[i].substring(colon + 1).trim());
            }
        }
        if (!"\"ssdp:discover\"".equals(headers.get("MAN"))) {
            return;
        }
        String st = headers.getOrDefault("ST", "");
        List<String> all = List.of("upnp:rootdevice", udn, DEVICE_TYPE, AVTRANSPORT, RENDERING);
        List<String> targets = "ssdp:all".equals(st) ? all : all.contains(st) ? List.of(st) : List.of();
        for (String target : targets) {
            String usn = target.equals(udn) ? udn : udn + "::" + target;
            byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location
                    + "\r\nSERVER: Linux UPnP/1.0 RendererStandIn/1.0\r\nST: " + target + "\r\nUSN: " + usn
                    + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
            unicast.send(new DatagramPacket(reply, reply.length, from));
        }
    }

    // ---- HTTP: description, SCPDs, control ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body;
        int code = 200;
        // The description lists /AVTransport/event and /RenderingControl/event, but those paths
        // fall through to 404 here, so GENA SUBSCRIBE fails, unlike a UPnP device that accepts
        // event subscriptions there.
        if (path.equals("/description.xml")) {
            body = description();
        } else if (path.equals("/AVTransport/scpd.xml")) {
            body = scpd(AVT_ACTIONS);
        } else if (path.equals("/RenderingControl/scpd.xml")) {
            body = scpd(RC_ACTIONS);
        } else if (path.endsWith("/control") && "POST".equals(ex.getRequestMethod())) {
            String[] result = control(path.startsWith("/AVTransport/") ? AVTRANSPORT : RENDERING,
                    StubHttp.readAll(ex.getRequestBody()));
            code = Integer.parseInt(result[0]);
            body = result[1];
        } else {
            code = 404;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String description() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>" + DEVICE_TYPE
                + "</deviceType><friendlyName>" + friendlyName + "</friendlyName><manufacturer>stand-in</manufacturer>"
                + "<modelName>MediaRenderer</modelName><UDN>" + udn + "</UDN><serviceList>");
        for (String name : new String[]{"AVTransport", "RenderingControl"}) {
            sb.append("<service><serviceType>urn:schemas-upnp-org:service:").append(name)
                    .append(":1</serviceType><serviceId>urn:upnp-org:serviceId:").append(name)
                    .append("</serviceId><SCPDURL>/").append(name).append("/scpd.xml</SCPDURL><controlURL>/")
                    .append(name).append("/control</controlURL><eventSubURL>/").append(name)
                    .append("/event</eventSubURL></service>");
        }
        return sb.append("</serviceList></device></root>").toString();
    }

    private static String scpd(Map<String, String[][]> actions) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
        Map<String, String> variables = new LinkedHashMap<>();
        for (Map.Entry<String, String[][]> action : actions.entrySet()) {
            sb.append("<action><name>").append(action.getKey()).append("</name><argumentList>");
            for (int dir = 0; dir < 2; dir++) {
                String[] args = action.getValue()[dir];
                for (int i = 0; i < args.length; i += 2) {
                    sb.append("<argument><name>").append(args[i]).append("</name><direction>")
                            .append(dir == 0 ? "in" : "out").append("</direction><relatedStateVariable>")
                            .append(args[i + 1]).append("</relatedStateVariable></argument>");
                    variables.put(args[i + 1], args[i + 1].equals("Volume") ? "ui2"
                            : args[i + 1].startsWith("A_ARG_TYPE_InstanceID") || args[i + 1].startsWith("NumberOf") ? "ui4"
                            : args[i + 1].endsWith("CounterPosition") ? "i4" : "string");
                }
            }
            sb.append("</argumentList></action>");
        }
        sb.append("</actionList><serviceStateTable>");
        for (Map.Entry<String, String> variable : variables.entrySet()) {
            sb.append("<stateVariable sendEvents=\"no\"><name>").append(variable.getKey())
                    .append("</name><dataType>").append(variable.getValue()).append("</dataType>");
            if (variable.getKey().equals("Volume")) {
                sb.append("<allowedValueRange><minimum>0</minimum><maximum>100</maximum><step>1</step></allowedValueRange>");
            }
            sb.append("</stateVariable>");
        }
        sb.append("<stateVariable sendEvents=\"yes\"><name>LastChange</name><dataType>string</dataType></stateVariable>");
        return sb.append("</serviceStateTable></scpd>").toString();
    }

    /** Returns {http code, SOAP envelope}. */
    private String[] control(String serviceType, byte[] request) {
        Element call;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
            call = firstChild(firstChild(envelope));
        } catch (Exception e) {
            return fault(401, "Invalid Action");
        }
        Map<String, String> in = new LinkedHashMap<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                in.put(n.getLocalName(), n.getTextContent());
            }
        }
        String name = call.getLocalName();
        // InstanceID and Channel are parsed into in but never checked, so any instance or channel
        // reaches the one shared state; a UPnP renderer answers 718 for an unknown InstanceID.
        String[][] spec = (serviceType.equals(AVTRANSPORT) ? AVT_ACTIONS : RC_ACTIONS).get(name);
        if (spec == null) {
            return fault(401, "Invalid Action");
        }
        actions.add(name);
        Map<String, String> out = new LinkedHashMap<>();
        String error;
        synchronized (this) {
            advance();
            error = act(name, in, out);
        }
        if (error != null) {
            return fault(Integer.parseInt(error.substring(0, 3)), error.substring(4));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> arg : out.entrySet()) {
            sb.append('<').append(arg.getKey()).append('>').append(escape(arg.getValue()))
                    .append("</").append(arg.getKey()).append('>');
        }
        return new String[]{"200", envelope("<u:" + name + "Response xmlns:u=\"" + serviceType + "\">" + sb
                + "</u:" + name + "Response>")};
    }

    /** Carries out one action on the state; null when done, else "code description". */
    private String act(String name, Map<String, String> in, Map<String, String> out) {
        switch (name) {
            case "SetAVTransportURI":
                uri = in.getOrDefault("CurrentURI", "");
                metadata = in.getOrDefault("CurrentURIMetaData", "");
                state = uri.isEmpty() ? "NO_MEDIA_PRESENT" : "STOPPED";
                status = "OK";
                duration = 0;
                position = 0;
                return null;
            // The Speed argument is ignored and playback always runs at clock speed, and
            // GetTransportInfo always reports CurrentSpeed 1, whereas a UPnP renderer either plays
            // at the requested speed or refuses it.
            case "Play":
                if (uri.isEmpty()) {
                    return "701 Transition not available";
                }
                if (!state.equals("PLAYING")) {
                    long length = fetch(uri);
                    if (length < 0) {
                        state = "STOPPED";
                        status = "ERROR_OCCURRED";
                        position = 0;
                        return null;
                    }
                    duration = length;
                    state = "PLAYING";
                    status = "OK";
                    playingSince = clock.getAsLong();
                }
                return null;
            case "Stop":
                if (uri.isEmpty()) {
                    return "701 Transition not available";
                }
                state = "STOPPED";
                status = "OK";
                position = 0;
                return null;
            case "Pause":
                if (!state.equals("PLAYING")) {
                    return "701 Transition not available";
                }
                position = current();
                state = "PAUSED_PLAYBACK";
                return null;
            case "Seek": {
                // Only REL_TIME is accepted, and any other unit gives 711 here, whereas a UPnP
                // renderer answers 710 for a seek mode it does not support.
                long target = "REL_TIME".equals(in.get("Unit")) ? parseTime(in.get("Target")) : -1;
                if (target < 0 || (duration > 0 && target > duration)) {
                    return "711 Illegal seek target";
                }
                if (!state.equals("PLAYING") && !state.startsWith("PAUSED")) {
                    return "701 Transition not available";
                }
                position = target;
                playingSince = clock.getAsLong();
                return null;
            }
            case "GetTransportInfo":
                out.put("CurrentTransportState", state);
                out.put("CurrentTransportStatus", status);
                out.put("CurrentSpeed", "1");
                return null;
            case "GetPositionInfo":
                out.put("Track", uri.isEmpty() ? "0" : "1");
                out.put("TrackDuration", time(duration));
                out.put("TrackMetaData", metadata);
                out.put("TrackURI", uri);
                out.put("RelTime", time(current()));
                out.put("AbsTime", time(current()));
                out.put("RelCount", "2147483647");
                out.put("AbsCount", "2147483647");
                return null;
            case "GetMediaInfo":
                out.put("NrTracks", uri.isEmpty() ? "0" : "1");
                out.put("MediaDuration", time(duration));
                out.put("CurrentURI", uri);
                out.put("CurrentURIMetaData", metadata);
                out.put("NextURI", "");
                out.put("NextURIMetaData", "");
                out.put("PlayMedium", "NETWORK");
                out.put("RecordMedium", "NOT_IMPLEMENTED");
                out.put("WriteStatus", "NOT_IMPLEMENTED");
                return null;
            case "GetVolume":
                out.put("CurrentVolume", String.valueOf(volume));
                return null;
            default: { // SetVolume
                int desired;
                try {
                    desired = Integer.parseInt(in.getOrDefault("DesiredVolume", ""));
                } catch (NumberFormatException e) {
                    return "402 Invalid Args";
                }
                if (desired < 0 || desired > 100) {
                    return "402 Invalid Args";
                }
                volume = desired;
                return null;
            }
        }
    }

    /** Playback that reaches the end of a known duration stops on its own. */
    private void advance() {
        if (state.equals("PLAYING") && duration > 0 && current() >= duration) {
            state = "STOPPED";
            position = 0;
        }
    }

    private long current() {
        if (!state.equals("PLAYING")) {
            return position;
        }
        long now = position + clock.getAsLong() - playingSince;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    /** Fetches the media as a renderer would: its length in ms (0 unknown), or -1 if unplayable. */
    private static long fetch(String uri) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            String type = String.valueOf(connection.getContentType());
            String seconds = connection.getHeaderField("X-Content-Duration");
            connection.disconnect();
            if (code / 100 != 2 || !(type.startsWith("video/") || type.startsWith("audio/"))) {
                return -1;
            }
            return seconds == null ? 0 : (long) (Double.parseDouble(seconds) * 1000);
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    private static String time(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static long parseTime(String text) {
        try {
            String[] parts = text.split(":");
            return (Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60
                    + (long) (Double.parseDouble(parts[2]))) * 1000;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("no element in " + parent.getTagName());
    }

    private static String[] fault(int code, String description) {
        return new String[]{"500", envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>"
                + "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code
                + "</errorCode><errorDescription>" + description + "</errorDescription></UPnPError></detail></s:Fault>")};
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
