package stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the maker's client log server (logs.mediahub.example), not the real one. It takes
 * the multipart uploads of /client_log/client_log_upload_auto and /client_log/client_log_upload
 * (the zip file in the form field "source", the device's values in the query), keeps each upload
 * with the ret it answered: {"result":{"ret":0}} when taken, a non-zero ret when the file is
 * missing, not a zip, or bigger than the server's size limit.
 */
public final class LogServer {

    /** One upload and the ret it was answered. */
    public static final class Upload {
        public final int ret;
        public final String path;
        public final Map<String, String> params;
        public final String fileName;
        public final byte[] file;

        Upload(int ret, String path, Map<String, String> params, String fileName, byte[] file) {
            this.ret = ret;
            this.path = path;
            this.params = params;
            this.fileName = fileName;
            this.file = file;
        }
    }

    public final List<Upload> uploads = new CopyOnWriteArrayList<>();
    /** Largest file the server takes, in bytes. */
    public volatile long maxFileSize = 20L * 1024 * 1024;

    public LogServer() {
        StubHttp.host("logs.mediahub.example").route("/client_log/", this::onUpload);
    }

    private void onUpload(StubHttp.Exchange ex) {
        if (!"POST".equals(ex.method) || !(ex.path.equals("/client_log/client_log_upload_auto")
                || ex.path.equals("/client_log/client_log_upload"))) {
            ex.reply(404, "{\"result\":{\"ret\":-404,\"msg\":\"no such cgi\"}}");
            return;
        }
        String[] part = sourcePart(ex);
        byte[] file = part == null ? new byte[0] : part[1].getBytes(StandardCharsets.ISO_8859_1);
        int ret = 0;
        String msg = "ok";
        if (file.length < 4 || file[0] != 'P' || file[1] != 'K') {
            ret = -1;
            msg = "no log file";
        } else if (file.length > maxFileSize) {
            ret = -2;
            msg = "file too large";
        }
        uploads.add(new Upload(ret, ex.path, new LinkedHashMap<>(ex.params), part == null ? "" : part[0], file));
        ex.reply(200, "{\"result\":{\"ret\":" + ret + ",\"msg\":\"" + msg + "\"}}");
    }

    /** The file name and content of the form field "source", or null. */
    private static String[] sourcePart(StubHttp.Exchange ex) {
        String type = ex.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "");
        // ISO-8859-1 keeps every byte as one char, so the file comes back unchanged.
        String body = new String(ex.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            if (!headers.contains("name=\"source\"")) {
                continue;
            }
            int nameAt = headers.indexOf("filename=\"");
            String fileName = nameAt < 0 ? "" : headers.substring(nameAt + 10, headers.indexOf('"', nameAt + 10));
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            return new String[] {fileName, content};
        }
        return null;
    }

    /** The entries of an upload's zip file by name, with their contents. */
    public static Map<String, String> entries(Upload upload) throws IOException {
        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(upload.file))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.put(entry.getName(), new String(StubHttp.readAll(in), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }
}
