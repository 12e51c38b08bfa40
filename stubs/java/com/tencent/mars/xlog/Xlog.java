// Stand-in for the Mars Xlog log engine, not the real library: it writes plain text lines to
// <logDir>/<prefix>_<yyyyMMdd>.xlog (a new numbered file once one reaches the size limit, at most
// the given number of files kept), buffered until flushed.
package com.tencent.mars.xlog;

import com.lanvenex.cast.base.log.engine.LogEngine;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class Xlog implements LogEngine {

    private static final String[] LEVELS = {"V", "D", "I", "W", "E"};

    private int minLogLevel;
    private File logDir;
    private String namePrefix = "log";
    private long maxFileSize = Long.MAX_VALUE;
    private int maxFileCount = Integer.MAX_VALUE;
    private File currentFile;
    private long currentSize;
    private BufferedWriter writer;

    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    @Override
    public synchronized void initLogger(int minLogLevel, int logLevel, boolean isDebug, String cacheDir, String logDir,
            String namePrefix, int logFileMaxSize, int logFileMaxCount) {
        // logLevel, isDebug and cacheDir are not used; Mars Xlog keeps its unwritten lines in a
        // memory-mapped cache file under cacheDir.
        this.minLogLevel = minLogLevel;
        this.logDir = new File(logDir);
        this.logDir.mkdirs();
        if (namePrefix != null && !namePrefix.isEmpty()) {
            this.namePrefix = namePrefix;
        }
        if (logFileMaxSize > 0) {
            maxFileSize = logFileMaxSize;
        }
        if (logFileMaxCount > 0) {
            maxFileCount = logFileMaxCount;
        }
        closeWriter();
    }

    @Override
    public void logV(String tag, String threadName, String funcName, int line, int pid, long tid, long maintid, String log) {
        write(0, tag, threadName, funcName, line, pid, tid, maintid, log);
    }

    @Override
    public void logD(String tag, String threadName, String funcName, int line, int pid, long tid, long maintid, String log) {
        write(1, tag, threadName, funcName, line, pid, tid, maintid, log);
    }

    @Override
    public void logI(String tag, String threadName, String funcName, int line, int pid, long tid, long maintid, String log) {
        write(2, tag, threadName, funcName, line, pid, tid, maintid, log);
    }

    @Override
    public void logW(String tag, String threadName, String funcName, int line, int pid, long tid, long maintid, String log) {
        write(3, tag, threadName, funcName, line, pid, tid, maintid, log);
    }

    @Override
    public void logE(String tag, String threadName, String funcName, int line, int pid, long tid, long maintid, String log) {
        write(4, tag, threadName, funcName, line, pid, tid, maintid, log);
    }

    @Override
    public synchronized void appenderFlush(boolean isSync) {
        // isSync is ignored and the buffer is always flushed on the calling thread, where Mars
        // Xlog only asks for an asynchronous flush when it is false.
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
                closeWriter();
            }
        }
    }

    private synchronized void write(int level, String tag, String threadName, String funcName, int line, int pid,
            long tid, long maintid, String log) {
        if (level < minLogLevel || logDir == null) {
            return;
        }
        Date now = new Date();
        String text = "[" + LEVELS[level] + "][" + timeFormat.format(now) + "][" + pid + ", " + tid
                + (tid == maintid ? "*" : "") + "][" + tag + "][" + threadName + ", " + funcName + ", " + line
                + "][" + log + "\n";
        try {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            BufferedWriter out = writerFor(now, bytes.length);
            out.write(text);
            currentSize += bytes.length;
        } catch (IOException e) {
            closeWriter();
        }
    }

    private BufferedWriter writerFor(Date now, int pending) throws IOException {
        String base = namePrefix + "_" + dayFormat.format(now);
        // currentSize counts what is still buffered, which the file's length does not
        if (writer != null && currentFile.getName().startsWith(base)
                && currentSize + pending <= maxFileSize) {
            return writer;
        }
        closeWriter();
        File file = new File(logDir, base + ".xlog");
        for (int index = 1; file.exists() && file.length() + pending > maxFileSize; index++) {
            file = new File(logDir, base + "_" + index + ".xlog");
        }
        currentFile = file;
        currentSize = file.length();
        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
        removeOldFiles();
        return writer;
    }

    private void removeOldFiles() {
        File[] files = logDir.listFiles((dir, name) -> name.startsWith(namePrefix + "_") && name.endsWith(".xlog"));
        if (files == null || files.length <= maxFileCount) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length - maxFileCount; i++) {
            if (!files[i].equals(currentFile)) {
                files[i].delete();
            }
        }
    }

    private void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
                // the file is reopened on the next line
            }
            writer = null;
        }
    }
}
