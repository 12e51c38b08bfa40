/*
 * Serves two TCP listeners on one address and gives each accepted connection its own daemon
 * thread. Network ADB connections go to AdbSession, which reads 24-byte little-endian headers,
 * runs the auth handshake and then routes each OPEN stream to shell or to a Sync. Installer
 * connections go to serveInstaller's line protocol. Both paths end in the public fields: sync
 * writes files, shell and the installer call install, which fills packages, and monkey and am add
 * to started. close stops both listeners and every open client, which ends the accept loops.
 */
package stubserver;

import com.lanvenex.stubs.remotesdk.Installer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for a TV's system side as the remote install of the TV app reaches it, not a real device.
 * It binds its own loopback address (stub.net + ".100", the TV's) and keeps real state: files,
 * installed packages, started apps, the keys its user allowed, the pairing code on its screen.
 * <ul>
 * <li>Network ADB, port {@link #PORT}: the adbd wire protocol (24-byte messages CNXN, AUTH, OPEN,
 * OKAY, WRTE, CLSE). A host's key is taken when its signature of the AUTH token verifies against an
 * allowed key, or when it sends its public key: the TV asks its user, who allows it (the key is kept).
 * Services: "sync:" (SEND, DATA, DONE stores a file in a writable folder, /data/local/tmp/ or
 * /sdcard/; QUIT) and "shell:" running ls, pm install [-r] (from a file it holds), monkey -p and
 * am start -n.</li>
 * <li>The vendor install service the maker's native library drives for device types 1 and 3, port
 * {@link Installer#PORT}, text lines: "PAIR" (the TV shows a new 4-digit code) -> "SHOWN";
 * "CODE &lt;digits&gt;" -> "OK" (this connection is paired) or "FAIL"; "PUSH &lt;size&gt;" then the
 * APK's bytes -> the install result ("Success" or "Failure [...]"), only once paired.</li>
 * </ul>
 * An APK's package is read from its AndroidManifest.xml, which this device takes in plain text only.
 */
public final class AdbDaemon implements Closeable {
    public static final int PORT = 5555;
    static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f, OKAY = 0x59414b4f,
            CLSE = 0x45534c43, WRTE = 0x45545257;
    static final int AUTH_TOKEN = 1, AUTH_SIGNATURE = 2, AUTH_RSAPUBLICKEY = 3;
    static final int MAX_DATA = 256 * 1024;
    static final long LATENCY_MS = 50;
    /** DigestInfo of SHA-1 that adb puts before the token it signs. */
    static final byte[] SHA1_PREFIX = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00,
            0x04, 0x14};
    /** The writable folders and the folders each holds from the start. */
    static final Map<String, String> FOLDERS = Map.of("/data/local/tmp/", "", "/sdcard/",
            "Android\nDCIM\nDownload\nMovies\nMusic\nPictures\n");
    private static final Pattern PACKAGE = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

    public final InetAddress address;
    /** Files by path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Installed packages: name -> the APK. */
    public final Map<String, byte[]> packages = new ConcurrentHashMap<>();
    /** Packages started, oldest first. */
    public final List<String> started = new CopyOnWriteArrayList<>();
    /** Every shell command run, oldest first. */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    /** Keys the user allowed. */
    public final List<PublicKey> allowedKeys = new CopyOnWriteArrayList<>();
    /** The pairing code on the screen, null when none is shown. */
    public volatile String shownCode;

    private final SecureRandom random = new SecureRandom();
    private final ServerSocket adb;
    private final ServerSocket installer;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    public static AdbDaemon start() throws IOException {
        return new AdbDaemon(InetAddress.getByName(System.getProperty("stub.net") + ".100"));
    }

    public AdbDaemon(InetAddress address) throws IOException {
        this.address = address;
        adb = new ServerSocket();
        adb.bind(new InetSocketAddress(address, PORT));
        installer = new ServerSocket();
        installer.bind(new InetSocketAddress(address, Installer.PORT));
        daemon("adbd-accept", () -> accept(adb, true));
        daemon("tv-installer-accept", () -> accept(installer, false));
    }

    @Override
    public void close() throws IOException {
        adb.close();
        installer.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    private void accept(ServerSocket server, boolean isAdb) {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                clients.add(client);
                daemon(isAdb ? "adbd" : "tv-installer", () -> {
                    try (Socket c = client) {
                        if (isAdb) {
                            new AdbSession(c).run();
                        } else {
                            serveInstaller(c);
                        }
                    } catch (IOException e) {
                        // peer gone
                    } finally {
                        clients.remove(client);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Installs an APK as the package manager does; answers as pm does. */
    public synchronized String install(byte[] apk, boolean replace) {
        String pkg = packageOf(apk);
        if (pkg == null) {
            return "Failure [INSTALL_PARSE_FAILED_NOT_APK]";
        }
        if (packages.containsKey(pkg) && !replace) {
            return "Failure [INSTALL_FAILED_ALREADY_EXISTS]";
        }
        packages.put(pkg, apk);
        return "Success";
    }

    static String packageOf(byte[] apk) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(apk))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if ("AndroidManifest.xml".equals(e.getName())) {
                    Matcher m = PACKAGE.matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                    return m.find() ? m.group(1) : null;
                }
            }
        } catch (IOException e) {
            // not a zip
        }
        return null;
    }

    String shell(String cmd) {
        commands.add(cmd);
        String[] args = cmd.trim().split("\\s+");
        switch (args[0]) {
            case "ls":
                return list(args.length > 1 ? args[1] : "/");
            case "pm":
                if (args.length >= 3 && "install".equals(args[1])) {
                    String path = args[args.length - 1];
                    byte[] apk = files.get(path);
                    return apk == null ? "Failure [INSTALL_FAILED_INVALID_URI]\n"
                            : install(apk, cmd.contains(" -r ")) + "\n";
                }
                return "Error: unknown command\n";
            case "monkey": {
                int p = cmd.indexOf("-p ");
                String pkg = p < 0 ? "" : cmd.substring(p + 3).trim().split("\\s+")[0];
                // Any installed package counts as started in this stub, while a device's monkey
                // also needs a launchable activity in that package.
                if (!packages.containsKey(pkg)) {
                    return "** No activities found to run, monkey aborted.\n";
                }
                started.add(pkg);
                return "Events injected: 1\n";
            }
            case "am": {
                int n = cmd.indexOf("-n ");
                String component = n < 0 ? "" : cmd.substring(n + 3).trim().split("\\s+")[0];
                // Only the package part of the component is checked in this stub, while a device's
                // am also needs the named activity to exist in that package.
                String pkg = component.split("/")[0];
                if (!"start".equals(args.length > 1 ? args[1] : "") || !packages.containsKey(pkg)) {
                    return "Error: Activity not started, unable to resolve Intent { cmp=" + component + " }\n";
                }
                started.add(pkg);
                return "Starting: Intent { cmp=" + component + " }\n";
            }
            // Any other command answers as unknown in this stub, even one such as echo that a
            // device's shell runs.
            default:
                return "/system/bin/sh: " + args[0] + ": not found\n";
        }
    }

    private String list(String dir) {
        String folder = dir.endsWith("/") ? dir : dir + "/";
        // Every folder but the two writable ones answers as missing, or as denied for /cache/, so
        // a bare ls, which lists "/", fails here, unlike a device, whose ls lists its root.
        if (!writable(folder)) {
            return "ls: " + dir + ": " + ("/cache/".equals(folder) ? "Permission denied" : "No such file or directory") + "\n";
        }
        StringBuilder out = new StringBuilder(FOLDERS.get(folder));
        for (String path : new TreeSet<>(files.keySet())) {
            if (path.startsWith(folder) && path.indexOf('/', folder.length()) < 0) {
                out.append(path.substring(folder.length())).append('\n');
            }
        }
        return out.toString();
    }

    static boolean writable(String folder) {
        return FOLDERS.containsKey(folder);
    }

    /** One host connected over network ADB. */
    private final class AdbSession {
        final InputStream in;
        final OutputStream out;
        final Map<Integer, Sync> syncs = new HashMap<>();
        byte[] token;
        boolean connected;
        int hostMaxData = 4096;
        int nextId = 1;

        AdbSession(Socket socket) throws IOException {
            in = socket.getInputStream();
            out = socket.getOutputStream();
        }

        void run() throws IOException {
            DataInputStream data = new DataInputStream(in);
            byte[] header = new byte[24];
            while (true) {
                try {
                    data.readFully(header);
                } catch (EOFException e) {
                    return;
                }
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                int cmd = h.getInt(), arg0 = h.getInt(), arg1 = h.getInt(), length = h.getInt();
                byte[] payload = new byte[length];
                data.readFully(payload);
                handle(cmd, arg0, arg1, payload);
            }
        }

        void handle(int cmd, int arg0, int arg1, byte[] payload) throws IOException {
            if (cmd == CNXN) {
                hostMaxData = arg1;
                challenge();
            } else if (cmd == AUTH && arg0 == AUTH_SIGNATURE) {
                if (token != null && signedByAllowedKey(payload)) {
                    accept();
                } else {
                    challenge();
                }
            } else if (cmd == AUTH && arg0 == AUTH_RSAPUBLICKEY) {
                PublicKey key = parseKey(payload);
                if (key != null) {
                    // The TV asks its user whether to allow this computer; the user allows it.
                    allowedKeys.add(key);
                    accept();
                }
            } else if (!connected) {
                return;
            } else if (cmd == OPEN) {
                latency();
                String destination = new String(payload, StandardCharsets.UTF_8).replace("\0", "");
                int local = nextId++;
                if (destination.startsWith("shell:")) {
                    send(OKAY, local, arg0, new byte[0]);
                    byte[] output = shell(destination.substring(6)).getBytes(StandardCharsets.UTF_8);
                    // In this stub the chunks go out back to back, while adbd sends the next WRTE
                    // on a stream only after the host's OKAY for the last one.
                    for (int off = 0; off < output.length; off += hostMaxData) {
                        send(WRTE, local, arg0, Arrays.copyOfRange(output, off,
                                Math.min(output.length, off + hostMaxData)));
                    }
                    send(CLSE, local, arg0, new byte[0]);
                } else if (destination.equals("sync:")) {
                    syncs.put(local, new Sync(local, arg0));
                    send(OKAY, local, arg0, new byte[0]);
                } else {
                    send(CLSE, 0, arg0, new byte[0]);
                }
            } else if (cmd == WRTE) {
                Sync sync = syncs.get(arg1);
                send(OKAY, arg1, arg0, new byte[0]);
                if (sync != null) {
                    sync.feed(payload);
                }
            } else if (cmd == CLSE) {
                syncs.remove(arg1);
            }
        }

        /**
         * A TV answers over Wi-Fi some milliseconds later. (adblib 1.3's open() waits for the OKAY
         * only after it has sent the OPEN, without a condition: an answer at loopback speed can
         * come before that wait and leave it waiting for good.)
         */
        void latency() throws IOException {
            try {
                Thread.sleep(LATENCY_MS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }

        void challenge() throws IOException {
            token = new byte[20];
            random.nextBytes(token);
            send(AUTH, AUTH_TOKEN, 0, token);
        }

        void accept() throws IOException {
            connected = true;
            send(CNXN, 0x01000000, MAX_DATA, "device::ro.product.name=tv;\0".getBytes(StandardCharsets.UTF_8));
        }

        boolean signedByAllowedKey(byte[] signature) {
            for (PublicKey key : allowedKeys) {
                try {
                    Signature verifier = Signature.getInstance("NONEwithRSA");
                    verifier.initVerify(key);
                    verifier.update(SHA1_PREFIX);
                    verifier.update(token);
                    if (verifier.verify(signature)) {
                        return true;
                    }
                } catch (Exception e) {
                    // not this key
                }
            }
            return false;
        }

        synchronized void send(int cmd, int arg0, int arg1, byte[] payload) throws IOException {
            int checksum = 0;
            for (byte b : payload) {
                checksum += b & 0xff;
            }
            ByteBuffer message = ByteBuffer.allocate(24 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
            message.putInt(cmd).putInt(arg0).putInt(arg1).putInt(payload.length).putInt(checksum).putInt(~cmd)
                    .put(payload);
            out.write(message.array());
            out.flush();
        }

        /** A "sync:" stream: packets of a 4-letter id and a little-endian length. */
        final class Sync {
            final int local;
            final int remote;
            final ByteArrayOutputStream pending = new ByteArrayOutputStream();
            String path;
            ByteArrayOutputStream file;

            Sync(int local, int remote) {
                this.local = local;
                this.remote = remote;
            }

            void feed(byte[] bytes) throws IOException {
                pending.write(bytes);
                while (true) {
                    byte[] buf = pending.toByteArray();
                    if (buf.length < 8) {
                        return;
                    }
                    String id = new String(buf, 0, 4, StandardCharsets.US_ASCII);
                    int value = ByteBuffer.wrap(buf, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    int size = "SEND".equals(id) || "DATA".equals(id) ? value : 0;
                    if (buf.length < 8 + size) {
                        return;
                    }
                    pending.reset();
                    pending.write(buf, 8 + size, buf.length - 8 - size);
                    packet(id, new String(buf, 8, size, StandardCharsets.UTF_8), buf, size);
                }
            }

            void packet(String id, String text, byte[] buf, int size) throws IOException {
                switch (id) {
                    case "SEND":
                        int comma = text.lastIndexOf(',');
                        // The mode after the comma is dropped in this stub, while adbd applies it
                        // to the file it writes.
                        path = comma < 0 ? text : text.substring(0, comma);
                        file = new ByteArrayOutputStream();
                        break;
                    case "DATA":
                        if (file != null) {
                            file.write(buf, 8, size);
                        }
                        break;
                    case "DONE":
                        // Only files directly in a writable folder are kept in this stub, while
                        // adbd creates the missing parent folders of the path it is sent.
                        if (path != null && writable(path.substring(0, path.lastIndexOf('/') + 1))) {
                            files.put(path, file.toByteArray());
                            reply("OKAY", "");
                        } else {
                            reply("FAIL", "couldn't create file: Permission denied");
                        }
                        path = null;
                        break;
                    case "QUIT":
                        syncs.remove(local);
                        send(CLSE, local, remote, new byte[0]);
                        break;
                    // Requests such as STAT, LIST and RECV, which adbd's sync service answers,
                    // fail in this stub.
                    default:
                        reply("FAIL", "unsupported sync request " + id);
                        break;
                }
            }

            void reply(String id, String msg) throws IOException {
                byte[] m = msg.getBytes(StandardCharsets.UTF_8);
                ByteBuffer b = ByteBuffer.allocate(8 + m.length).order(ByteOrder.LITTLE_ENDIAN);
                b.put(id.getBytes(StandardCharsets.US_ASCII)).putInt(m.length).put(m);
                send(WRTE, local, remote, b.array());
            }
        }
    }

    /**
     * An adb public key: base64 of {word count, n0inv, modulus, rr (little-endian), exponent}, then
     * " user@host" and a NUL.
     */
    static PublicKey parseKey(byte[] payload) {
        try {
            String text = new String(payload, StandardCharsets.UTF_8).replace("\0", "").trim();
            int space = text.indexOf(' ');
            byte[] raw = Base64.getMimeDecoder().decode(space < 0 ? text : text.substring(0, space));
            ByteBuffer b = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
            int words = b.getInt();
            b.getInt();
            byte[] modulus = new byte[words * 4];
            for (int i = modulus.length - 1; i >= 0; i--) {
                modulus[i] = b.get();
            }
            b.position(b.position() + words * 4);
            int exponent = b.getInt();
            return KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(1, modulus), BigInteger.valueOf(exponent)));
        } catch (Exception e) {
            return null;
        }
    }

    private void serveInstaller(Socket client) throws IOException {
        DataInputStream in = new DataInputStream(client.getInputStream());
        OutputStream out = client.getOutputStream();
        boolean paired = false;
        for (String line; (line = readLine(in)) != null; ) {
            String answer;
            if (line.equals("PAIR")) {
                shownCode = String.format("%04d", random.nextInt(10000));
                answer = "SHOWN";
            } else if (line.startsWith("CODE ")) {
                paired = shownCode != null && shownCode.equals(line.substring(5).trim());
                if (paired) {
                    shownCode = null;
                }
                answer = paired ? "OK" : "FAIL";
            } else if (line.startsWith("PUSH ")) {
                byte[] apk = new byte[Integer.parseInt(line.substring(5).trim())];
                in.readFully(apk);
                answer = paired ? install(apk, true) : "Failure [not paired]";
            } else {
                answer = "FAIL unknown request";
            }
            out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void daemon(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }
}
