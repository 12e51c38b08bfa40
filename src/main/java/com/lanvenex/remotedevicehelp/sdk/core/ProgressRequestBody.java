/*
 * Wraps a file as an OkHttp request body that streams it in reads of up to 2048 bytes and reports
 * upload percentage to an InstallCallBack after each chunk. The file length is both the declared
 * content length and the base for the percentage. Errors while writing are logged and reported
 * through onInstalled with the fail code, not rethrown, and the file source is closed in every
 * case.
 */
package com.lanvenex.remotedevicehelp.sdk.core;

import com.lanvenex.common.MyLog;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody {
    public <T> RequestBody create(final MediaType contentType, final File file, final InstallCallBack listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    // Total size, not a shrinking count; it stays fixed while current grows.
                    long remaining = contentLength();
                    long current = 0;
                    // read returns -1 at end of file; sink.write takes those bytes out of buf, so
                    // buf is empty for the next read.
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        current += readCount;
                        MyLog.log(MyLog.LogType.DEBUG, "ProgressRequestBody", current + "/" + remaining);
                        if (listener != null) {
                            int progress = 0;
                            if (0 != remaining && 0 != current) {
                                // For example 4096 of 10000 bytes gives 4096*100/10000 = 40; long
                                // arithmetic keeps large files from overflowing. An empty file
                                // leaves progress at 0.
                                progress = (int) (current * 100 / remaining);
                            }
                            listener.onInstalling(InstallCallBack.InstallingCode.updateProgressBar, progress, null);
                        }
                    }
                } catch (Exception e) {
                    MyLog.log(MyLog.LogType.ERROR, "ProgressRequestBody", "Exception:" + e.toString());
                    if(listener != null) {
                        // The failure reaches the listener here, and writeTo then returns normally
                        // to OkHttp.
                        listener.onInstalled(InstallCallBack.InstalledCode.fail, e.getMessage());
                    }
                } finally {
                    if (source != null) {
                        try {
                            source.close();
                        } catch (Exception e) {
                            MyLog.log(MyLog.LogType.ERROR, "ProgressRequestBody", "source.close() Exception:" + e.toString());
                        }
                    }
                }
            }
        };
    }
}
