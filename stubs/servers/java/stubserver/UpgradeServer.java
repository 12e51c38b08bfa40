package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's app upgrade server, not the real one. The check on the video domain
 * (api.cast.example /i-tvbin/upgrade_apk/get_app_upgrade_info) answers, from the releases published
 * to it, the newest release of the app's product (PR in its Q-UA) whose version code is above the
 * one the app reports (VN_CODE), or that there is none; the download host (upgrade.example /apk/)
 * serves each release's APK file as it lies on disk. The md5 and size it announces are those of the
 * file when it was published.
 */
public final class UpgradeServer {

    /** Seconds until the app should ask again. */
    static final int NEXT_CHECK_SECONDS = 24 * 60 * 60;

    /** One published release. */
    public static final class Release {
        public final String product;
        public final int versionCode;
        public final String versionName;
        public final String desc;
        public final File apk;
        public final String md5;

        Release(String product, int versionCode, String versionName, String desc, File apk) throws IOException {
            this.product = product;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.desc = desc;
            this.apk = apk;
            this.md5 = StubHttp.digestHex("MD5", Files.readAllBytes(apk.toPath()));
        }
    }

    public final StubHttp checkHost = StubHttp.host("api.cast.example");
    public final StubHttp downloadHost = StubHttp.host("upgrade.example");
    private final List<Release> releases = new CopyOnWriteArrayList<>();

    public UpgradeServer() {
        checkHost.route("/i-tvbin/upgrade_apk/get_app_upgrade_info", LoginServer.json(this::check));
        downloadHost.route("/apk/", ex -> {
            for (Release release : releases) {
                if (ex.path.equals("/apk/" + release.apk.getName())) {
                    ex.contentType("application/vnd.android.package-archive");
                    ex.reply(200, Files.readAllBytes(release.apk.toPath()));
                }
            }
        });
    }

    public Release publish(String product, int versionCode, String versionName, String desc, File apk) throws IOException {
        Release release = new Release(product, versionCode, versionName, desc, apk);
        releases.add(release);
        return release;
    }

    private JSONObject check(StubHttp.Exchange ex) throws JSONException {
        Map<String, String> qua = new HashMap<>();
        StubHttp.parseParams(ex.params.get("Q-UA"), qua);
        int installed;
        try {
            installed = Integer.parseInt(qua.getOrDefault("VN_CODE", ""));
        } catch (NumberFormatException e) {
            return result(-1, "Q-UA with PR and VN_CODE required");
        }
        Release newest = null;
        for (Release release : releases) {
            if (release.product.equals(qua.get("PR")) && release.versionCode > installed
                    && (newest == null || release.versionCode > newest.versionCode)) {
                newest = release;
            }
        }
        if (newest == null) {
            return result(0, "no newer version");
        }
        return result(0, "ok").put("data", new JSONObject()
                .put("app_version", newest.versionName)
                .put("app_version_build", "0")
                .put("app_version_code", newest.versionCode)
                .put("desc", newest.desc)
                .put("download_link", "https://" + downloadHost.host + "/apk/" + newest.apk.getName())
                .put("force", 0)
                .put("md5", newest.md5)
                .put("size", newest.apk.length()));
    }

    private static JSONObject result(int ret, String msg) throws JSONException {
        return new JSONObject().put("result", new JSONObject()
                .put("ret", ret).put("msg", msg).put("next_req_time", NEXT_CHECK_SECONDS));
    }
}
