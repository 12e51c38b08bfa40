package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's Hippy module update service (update.example, and update-test.example
 * for the test environment), not the real one. It holds module packages by name and version (zips
 * of index.android.jsbundle and config.json, with their md5) and the secret of each app key it
 * knows. POST /update?sign=... must carry a signature made with that secret (Base64 of the
 * HMAC-SHA1 of "a=<key>&t=<seconds>&r=<nonce>" followed by that text; fresh, nonce not seen
 * before, key matching the body's stAppInfo.sAppKey); it answers, for each module in
 * vstModuleInfos, the newest package it holds above the version the app reports. GET
 * /pkg/<module>/<version>.zip serves a package.
 */
public final class HippyUpdateServer {
    private static final long MAX_CLOCK_SKEW_SECONDS = 300;

    public final StubHttp http;
    private final Map<String, String> appSecrets = new ConcurrentHashMap<>();
    private final Map<String, TreeMap<Integer, Package>> modules = new ConcurrentHashMap<>();
    private final Set<String> seenNonces = ConcurrentHashMap.newKeySet();

    private static final class Package {
        final byte[] zip;
        final String md5;

        Package(byte[] zip, String md5) {
            this.zip = zip;
            this.md5 = md5;
        }
    }

    private HippyUpdateServer(String host) {
        http = StubHttp.host(host)
                .route("/update", this::update)
                .route("/pkg/", this::download);
    }

    /** The service on update.example, or update-test.example. */
    public static HippyUpdateServer start(String host) {
        return new HippyUpdateServer(host);
    }

    /** Registers an app key and the secret its requests are signed with. */
    public HippyUpdateServer registerApp(String appKey, String secret) {
        appSecrets.put(appKey, secret);
        return this;
    }

    /** Packs and publishes a version of a module. */
    public HippyUpdateServer publish(String module, int version, String bundleScript) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("index.android.jsbundle"));
            zip.write(bundleScript.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("config.json"));
            zip.write(("{\"packType\":\"hippy\",\"module\":\"" + module + "\",\"version\":\"" + version + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        byte[] bytes = out.toByteArray();
        modules.computeIfAbsent(module, m -> new TreeMap<>()).put(version, new Package(bytes, StubHttp.digestHex("MD5", bytes)));
        return this;
    }

    /** Damages the stored bytes of a published package (as a broken store would); its md5 stays. */
    public void damage(String module, int version) {
        byte[] zip = modules.get(module).get(version).zip;
        zip[zip.length / 2] ^= 0x5a;
    }

    private void update(StubHttp.Exchange ex) throws IOException {
        try {
            JSONObject body = new JSONObject(ex.bodyText());
            String appKey = body.getJSONObject("stAppInfo").optString("sAppKey");
            if (!"POST".equals(ex.method) || !signatureValid(ex.params.get("sign"), appKey)) {
                ex.reply(200, new JSONObject().put("iResult", -2).put("sMsg", "bad signature").toString());
                return;
            }
            JSONArray answer = new JSONArray();
            JSONArray asked = body.getJSONArray("vstModuleInfos");
            for (int i = 0; i < asked.length(); i++) {
                JSONObject info = asked.getJSONObject(i);
                String name = info.getString("sModuleName");
                TreeMap<Integer, Package> versions = modules.get(name);
                if (versions == null || versions.lastKey() <= info.optInt("iVersionCode")) {
                    continue;
                }
                int latest = versions.lastKey();
                Package pkg = versions.get(latest);
                answer.put(new JSONObject()
                        .put("sModuleName", name)
                        .put("iVersionCode", latest)
                        .put("stTotalPkg", new JSONObject()
                                .put("sUrl", "https://" + http.host + "/pkg/" + name + "/" + latest + ".zip")
                                .put("iSize", pkg.zip.length)
                                .put("sMd5", pkg.md5)));
            }
            ex.reply(200, new JSONObject().put("iResult", 0).put("vstModules", answer).toString());
        } catch (JSONException e) {
            ex.reply(400, "{\"iResult\":-1,\"sMsg\":\"bad request\"}");
        }
    }

    private boolean signatureValid(String sign, String appKey) {
        String secret = appSecrets.get(appKey);
        if (sign == null || secret == null) {
            return false;
        }
        byte[] raw;
        try {
            raw = Base64.getDecoder().decode(sign);
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (raw.length <= 20) {
            return false;
        }
        String text = new String(raw, 20, raw.length - 20, StandardCharsets.UTF_8);
        Map<String, String> fields = new TreeMap<>();
        StubHttp.parseParams(text, fields);
        try {
            long seconds = Long.parseLong(fields.getOrDefault("t", ""));
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected, Arrays.copyOf(raw, 20))
                    && appKey.equals(fields.get("a"))
                    && Math.abs(System.currentTimeMillis() / 1000 - seconds) <= MAX_CLOCK_SKEW_SECONDS
                    && seenNonces.add(fields.get("r"));
        } catch (Exception e) {
            return false;
        }
    }

    private void download(StubHttp.Exchange ex) {
        String[] parts = ex.path.substring("/pkg/".length()).split("/");
        TreeMap<Integer, Package> versions = parts.length == 2 ? modules.get(parts[0]) : null;
        Package pkg = null;
        if (versions != null && parts[1].endsWith(".zip")) {
            try {
                pkg = versions.get(Integer.parseInt(parts[1].substring(0, parts[1].length() - 4)));
            } catch (NumberFormatException e) {
                pkg = null;
            }
        }
        if (pkg == null) {
            ex.reply(404, "no such package");
            return;
        }
        ex.contentType("application/zip");
        ex.reply(200, pkg.zip);
    }
}
