/*
 * Keeps every published plugin in a list and every published file in a map keyed by file name, and
 * both the check route and the file route read these. publishPlugin takes the name and patch_ver
 * from the first top-level .xml entry that holds a version, hashes the whole zip, and publishes
 * it. A check picks the highest version above the one asked about, with a missing or non-numeric
 * plug_version counted as 0. A later file with the same name replaces the earlier download.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the maker's upgrade server of the remote-device SDK (upgrade.example), not the real
 * one. The plugin check (/i-tvbin/upgrade_apk/get_app_upgrade_info, params plug_name and
 * plug_version) answers {"result":{"ret":0},"data":{...}}: data holds download_link, md5 and
 * patch_ver of the newest plugin published under that name whose version is above the one asked
 * about, or nothing when there is none (ret 1 without plug_name). Published files (plugins, the TV
 * app's APK) are served under /i-tvbin/upgrade_apk/files/ as they lie on disk; the md5 announced is
 * the file's when it was published.
 */
public final class PluginServer {
    static final String FILES = "/i-tvbin/upgrade_apk/files/";
    private static final Pattern VERSION = Pattern.compile("<patch_ver>\\s*(\\d+)\\s*</patch_ver>");

    /** One published plugin: a zip holding &lt;name&gt;.xml with its patch_ver. */
    public static final class Plugin {
        public final String name;
        public final int version;
        public final File zip;
        public final String md5;

        Plugin(String name, int version, File zip, String md5) {
            this.name = name;
            this.version = version;
            this.zip = zip;
            this.md5 = md5;
        }
    }

    public final StubHttp host = StubHttp.host("upgrade.example");
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, File> files = new ConcurrentHashMap<>();

    public PluginServer() {
        host.route("/i-tvbin/upgrade_apk/get_app_upgrade_info", this::check);
        host.route(FILES, ex -> {
            File file = files.get(ex.path.substring(FILES.length()));
            if (file != null) {
                ex.contentType("application/octet-stream");
                ex.reply(200, Files.readAllBytes(file.toPath()));
            }
        });
    }

    /** Makes a file downloadable; gives its address. */
    public String publish(File file) {
        files.put(file.getName(), file);
        return "https://" + host.host + FILES + file.getName();
    }

    /** Publishes a plugin zip; its name and version come from the config inside. */
    public Plugin publishPlugin(File zip) throws IOException {
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(z.entries())) {
                if (!e.getName().endsWith(".xml") || e.getName().contains("/")) {
                    continue;
                }
                Matcher m = VERSION.matcher(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                if (m.find()) {
                    Plugin plugin = new Plugin(e.getName().substring(0, e.getName().length() - 4),
                            Integer.parseInt(m.group(1)), zip, StubHttp.digestHex("MD5", Files.readAllBytes(zip.toPath())));
                    publish(zip);
                    plugins.add(plugin);
                    return plugin;
                }
            }
        }
        throw new IOException("no plugin config in " + zip);
    }

    private void check(StubHttp.Exchange ex) throws IOException {
        String name = ex.params.get("plug_name");
        int asked;
        try {
            asked = Integer.parseInt(ex.params.getOrDefault("plug_version", "0"));
        } catch (NumberFormatException e) {
            asked = 0;
        }
        try {
            JSONObject data = new JSONObject();
            Plugin newest = null;
            for (Plugin p : plugins) {
                if (p.name.equals(name) && p.version > asked && (newest == null || p.version > newest.version)) {
                    newest = p;
                }
            }
            if (newest != null) {
                data.put("download_link", publish(newest.zip)).put("md5", newest.md5).put("patch_ver", newest.version);
            }
            int ret = name == null ? 1 : 0;
            ex.reply(200, new JSONObject().put("result", new JSONObject().put("ret", ret)
                    .put("msg", ret == 0 ? "ok" : "no plug_name")).put("data", data).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
