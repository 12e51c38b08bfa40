/*
 * Builds plugin zips that hold remotesdk.xml and a copy of libremotesdk.so, and publishes them on
 * a local plugin server. The first test lets initialisation fetch version 2, waits for the library
 * to be unpacked with a matching md5, then reads back the stored "info" config and the request the
 * server got. The second test appends bytes to the zip after publishing and expects an "md5 not
 * match" log with no config stored. The xml's file_md5 is the md5 of the library alone.
 */
package com.lanvenex.remotedevicehelp.sdk.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanvenex.cast.base.utils.DigestUtils;
import com.lanvenex.cast.initializer.InitManager;
import com.lanvenex.cast.transport.LanCast;
import com.lanvenex.common.Logger;
import com.lanvenex.remotedevicehelp.sdk.enternal.RDSDKMgr;
import com.lanvenex.remotedevicehelp.sdk.utils.Tools;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.PluginServer;

/**
 * The remote SDK's plugin check at init: the plugin server's newest plugin is downloaded, its md5
 * checked, its config recorded and its files unpacked.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The library is taken from the first java.library.path entry; if it is not there, plugin()
     * fails in readAllBytes.
     */
    private final File library = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0],
            "libremotesdk.so");

    /** A plugin as the server holds it: remotesdk.xml and the library it lists. */
    private File plugin(int version) throws Exception {
        byte[] so = Files.readAllBytes(library.toPath());
        // For version 2 the xml gives patch_ver 2, patch_ver_name "1.0.2", a host range of 1 to
        // 999999999, and one file with the library's md5.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<plugin>\n"
                + "  <patch_ver>" + version + "</patch_ver>\n  <patch_ver_name>1.0." + version + "</patch_ver_name>\n"
                + "  <patch_name>remotesdk</patch_name>\n  <type>3</type>\n"
                + "  <host_info>\n    <host><name>com.lanvenex.cast</name><min_ver>1</min_ver>"
                + "<max_ver>999999999</max_ver></host>\n  </host_info>\n"
                + "  <files>\n    <file><file_name>libremotesdk.so</file_name><file_md5>"
                + DigestUtils.md5ByPath(library.getPath()) + "</file_md5></file>\n  </files>\n</plugin>\n";
        File zip = tmp.newFile("remotesdk_" + version + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("remotesdk.xml"));
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("libremotesdk.so"));
            out.write(so);
        }
        return zip;
    }

    @Test
    public void pluginCheckAtStartDownloadsVerifiesAndRecordsTheConfig() throws Exception {
        PluginServer server = new PluginServer();
        // The server publishes the zip before initialisation asks for it.
        server.publishPlugin(plugin(2));
        Application app = RuntimeEnvironment.getApplication();
        // Nothing else runs before the wait, so the plugin check starts from initPermission.
        InitManager.getInstance().initPermission(app);

        String libraryMd5 = DigestUtils.md5ByPath(library.getPath());
        // The library is expected in the plugin content folder under its own name.
        File unpacked = new File(PluginTools.mApkfileContent, "libremotesdk.so");
        // The file must both exist and hash the same as the source library.
        LanCast.await("plugin unpacked", () -> unpacked.isFile() && libraryMd5.equals(DigestUtils.md5ByPath(unpacked.getPath())));
        JSONObject config = new JSONObject(Tools.readStrXml(app, "info"));
        assertEquals("remotesdk", config.getString("name"));
        // version_code comes from patch_ver, and host_min_version from min_ver.
        assertEquals(2, config.getInt("version_code"));
        assertEquals(1, config.getInt("host_min_version"));
        assertEquals(libraryMd5, config.getJSONArray("plugin_files").getJSONObject(0).getString("file_md5"));
        // Asked as the app with no plugin yet.
        assertTrue(server.host.requests.stream().anyMatch(ex -> "remotesdk".equals(ex.params.get("plug_name"))
                && "0".equals(ex.params.get("plug_version"))));
    }

    @Test
    public void aDownloadWhoseMd5DoesNotMatchIsRefused() throws Exception {
        PluginServer server = new PluginServer();
        File zip = plugin(3);
        server.publishPlugin(zip);
        // Damaged on the server after it was published.
        Files.write(zip.toPath(), new byte[]{1, 2, 3}, StandardOpenOption.APPEND);
        List<String> logs = new CopyOnWriteArrayList<>();
        RDSDKMgr.getInstance().setOnLogListener(new Logger() {
            // Every level goes through verbose, which stores the message and returns 0.
            public int verbose(String tag, String message) { return logs.add(message) ? 0 : 1; }
            public int debug(String tag, String message) { return verbose(tag, message); }
            public int info(String tag, String message) { return verbose(tag, message); }
            public int warn(String tag, String message) { return verbose(tag, message); }
            public int error(String tag, String message) { return verbose(tag, message); }
        });
        Application app = RuntimeEnvironment.getApplication();
        // Here initialisation goes through RDSDKMgr.init with a phone guid.
        RDSDKMgr.getInstance().init(app, "phone-guid");

        LanCast.await("md5 check", () -> logs.stream().anyMatch(m -> m.contains("md5 not match")));
        // The refused download leaves the "info" config empty.
        assertEquals("", Tools.readStrXml(app, "info"));
    }
}
