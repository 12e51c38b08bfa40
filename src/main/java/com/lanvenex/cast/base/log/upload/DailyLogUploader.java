/*
 * Collects the log sources chosen by a module mask, zips them into .log.gz archives and passes
 * each one, with a URL built from LogConfig and UploadConfig, to the configured uploader. upload
 * queues doUpload on the upload executor, which validates parameters, clears leftover archives,
 * flushes logs in this and other processes when plog is selected, collects the files and first
 * tries them as one archive. If that fails, splitLogFiles regroups them so oversized plog entries
 * get separate archives, and the upload is tried once more. Failures reach UploadCallback.onError
 * with a status and code.
 */
package com.lanvenex.cast.base.log.upload;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.log.upload2.LogFileFilter;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.AppFileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * 日志上传类，负责上传每天产生的所有日志
 */
public class DailyLogUploader {
    /**
     * Matches whole names ending in .xlog: "a.xlog" matches, "a.xlog.bak" does not.
     */
    private static final Pattern ZIP_PATTERN_HOLDER = Pattern.compile(".*(\\.xlog)");

    private static final String TAG = "DailyLogUploader";
    private static final String BROADCAST_ACTION = "com.lanvenex.cast.broadcast.plog.flush";

    /**
     * 2560 * 1024 = 2621440 bytes, twice the largest log file size LoggerConfig allows; entries
     * below it go into the shared archive.
     */
    private static final long MAX_SIZE = 2560 * 1024;
    /**
     * The caller's LogConfig, kept by reference: validateParams clamps its mask and uploadZipFile
     * writes extraParams into it.
     */
    private LogConfig uploadParams;

    public DailyLogUploader(LogConfig uploadParams) {
        this.uploadParams = uploadParams;
    }

    /**
     * 按照最大限度上传
     */
    private void doUpload(UploadCallback callback) {
        // Early failures here report status 0 with codes 1000, 1001 and 1003; zip and upload
        // failures use code 1002.
        if (!validateParams(uploadParams)) {
            reportResult(callback, 0, 1000, "upload param not valid");
            return;
        }

        // Reads PLog's upload config without a null check, so PLog.init must have run.
        LogPaths logPaths = PLog.getUploadConfig().getLogPaths();
        if (logPaths == null || TextUtils.isEmpty(logPaths.zipDir)) {
            reportResult(callback, 0, 1001, "upload path is empty");
            return;
        }

        // 清空上次未成功的压缩包
        AppFileUtils.cleanDirectoryBySuffix(logPaths.zipDir, new String[] {"log.gz"});
        // Flushing has to come before collection so buffered log lines are in the files that get
        // zipped.
        flushAppenderAndWait();
        // 根据配置，收集所有需要上传的文件，包含文件路径和zip后文件在压缩包的相对路径
        List<Pair<String, String>> logFiles = collectLogFiles(logPaths);
        // A mask clamped to 0 selects nothing and ends here with code 1003.
        if (logFiles.isEmpty()) {
            reportResult(callback, 0, 1003, "no log modules to upload");
            return;
        }

        // 尝试当做一个包上传
        boolean isUploadSucc = zipAndUpload(Collections.singletonList(logFiles), logPaths.zipDir, callback);

        // 当做一个包上传失败，有可能是包过大，尝试拆分上传
        if (!isUploadSucc) {
            PLog.error(TAG, "upload one piece log failed, fall back to uplaod trunk list.");
            // The fallback uses splitLogFiles, which treats the entry equal to logPaths.logPath as
            // the plog directory it may break apart.
            isUploadSucc = zipAndUpload(splitLogFiles(logFiles, logPaths.logPath), logPaths.zipDir, callback);
        }

        if (!isUploadSucc) {
            PLog.error(TAG, "upload log failed");
        }

        // Repeats the cleanup after both attempts, succeeded or not, so this run's archives are
        // removed too.
        AppFileUtils.cleanDirectoryBySuffix(logPaths.zipDir, new String[] {"log.gz"});
    }

    /**
     * Returns at once; the work, including the 300 ms flush wait, runs on the upload executor.
     * PLog.init must have run, since the upload config is used without a null check.
     */
    public void upload(UploadCallback callback) {
        UploadConfig uploadConfig = PLog.getUploadConfig();
        uploadConfig.getExecutor().execute(() -> {
            PLog.info(TAG, "start uploading log...");
            doUpload(callback);
        });
    }

    private String getAnrTracesPath() {
        File oldDir = new File("/data/anr");
        if (!oldDir.exists()) {
            return null;
        }

        // 先尝试新的方式查找，文件数量小于等于1就直接去用兼容模式
        File[] files = oldDir.listFiles();
        // With one entry or none the listing is skipped; otherwise the first readable file in
        // listing order whose name starts with the prefix wins, and File.listFiles guarantees no
        // order.
        if (files != null && files.length > 1) {
            // 文件名的前缀为traces_${processTag}
            final String namePrefix = "traces_" + uploadParams.processTag;
            for (File file : files) {
                if (file.getName().startsWith(namePrefix) && file.exists() && file.canRead()) {
                    return file.getAbsolutePath();
                }
            }
        }

        // 新的方式没有找到，用兼容方案
        return getCompatAnrTracesPath();
    }

    private String getCompatAnrTracesPath() {
        File traces = new File("/data/anr/traces.txt");
        // Returns null when the file is missing or unreadable, which collectLogFiles treats as no
        // ANR traces to add.
        if (traces.exists() && traces.canRead()) {
            return traces.getAbsolutePath();
        }

        return null;
    }

    /**
     * Every failure path goes through here, and a null callback makes it a no-op.
     */
    private static void reportResult(UploadCallback callback, int status, int errCode, String msg) {
        if (callback != null) {
            callback.onError(status, errCode, msg);
        }
    }

    private boolean validateParams(LogConfig logConfig) {
        if (logConfig == null) {
            return false;
        }

        // Clamps moduleMask to 0..15, the four module bits: -3 becomes 0 and 20 becomes 15,
        // selecting all modules; only a null config is rejected.
        if (logConfig.moduleMask < 0) {
            logConfig.moduleMask = 0;
        }
        if (logConfig.moduleMask > 0x0f) {
            logConfig.moduleMask = 0x0f;
        }

        return true;
    }

    private void flushAppenderAndWait() {
        // Only the plog module (bit 1) is flushed; the other modules are collected as they are.
        if ((uploadParams.moduleMask & 1) != 0) {
            PLog.flush(true);
            // 刷盘广播，通知其它进程flush
            Intent intent = new Intent(BROADCAST_ACTION);
            AppContext.getContext().sendBroadcast(intent);
            // 等待300ms，等其它进程完成flush
            try {
                // The wait is fixed and nothing confirms the other processes finished; an
                // interrupt only ends it early and is logged.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                PLog.error(TAG, "flushAppenderAndWait InterruptedException: " + e);
            }
        }
    }

    // moduleMask：1 plog，2 xlog，4 anr traces，8 dump
    private List<Pair<String, String>> collectLogFiles(LogPaths logPaths) {
        // Example: mask 5 (1 | 4) yields the plog path and, if an ANR traces file is found, that
        // file under "traces"; mask 10 yields the xlog and dump paths.
        List<Pair<String, String>> logFileList = new ArrayList<>();

        final int moduleMask = uploadParams.moduleMask;

        if ((moduleMask & 1) != 0) {
            logFileList.add(new Pair<>(logPaths.logPath, ""));
        }

        if ((moduleMask & 2) != 0) {
            logFileList.add(new Pair<>(logPaths.xlogPath, ""));
        }

        // getAnrTracesPath runs again for the added entry, so the /data/anr listing is read twice.
        if ((moduleMask & 4) != 0 && !TextUtils.isEmpty(getAnrTracesPath())) {
            logFileList.add(new Pair<>(getAnrTracesPath(), "traces"));
        }

        if ((moduleMask & 8) != 0) {
            logFileList.add(new Pair<>(logPaths.dumpPath, ""));
        }

        return logFileList;
    }

    /**
     * 遍历全部文件，文件大小超过最大值时，分开多个包上传
     *
     * @param logFiles 待上传的日志文件
     * @param plogPath plog日志所在的目录
     * @return 拆分的日志文件列表
     */
    private List<List<Pair<String, String>>> splitLogFiles(List<Pair<String, String>> logFiles, String plogPath) {
        // Pieces that need their own archive are added as they are found; the shared normalList is
        // appended last, even when empty.
        List<List<Pair<String, String>>> splitedLogList = new ArrayList<>();
        List<Pair<String, String>> normalList = new ArrayList<>();

        // Example with plogPath P: P is 4 MB holding a 1 MB file f and a 3 MB folder d with x.xlog
        // and y.xlog, and a 1 MB xlog folder X follows; the result is [[x.xlog], [y.xlog], [f,
        // X]].
        for (Pair<String, String> logFile : logFiles) {
            File file = new File(logFile.first);
            // Missing entries are dropped, which also keeps FileUtils.sizeOf, summing a
            // directory's contents, from being called on a path that does not exist.
            if (file.exists()) {
                final long sizeOf = FileUtils.sizeOf(file);
                if (sizeOf < MAX_SIZE) {
                    normalList.add(logFile);
                } else if (file.isDirectory() && TextUtils.equals(logFile.first, plogPath)) {
                    // 当plog的文件夹大小大于最大值的时候,单个文件上传
                    File[] lastDirFiles = file.listFiles();
                    if (lastDirFiles == null) {
                        continue;
                    }
                    for (File lastDirFile : lastDirFiles) {
                        if (lastDirFile == null || !lastDirFile.exists()) {
                            continue;
                        }
                        final long lastDirSizeOf = FileUtils.sizeOf(lastDirFile);
                        // Archive paths keep the plog directory's name as a prefix: for
                        // /x/plog/a.xlog this is "plog/".
                        String zipOutDir = lastDirFile.getParentFile().getName() + File.separator;
                        // 单个文件大小卡在限制范围之内
                        if (lastDirSizeOf < MAX_SIZE) {
                            normalList.add(new Pair<>(lastDirFile.getAbsolutePath(), zipOutDir));
                        } else {
                            // 特殊的文件夹,需要在文件夹内单独上传每个小包
                            File[] splitFile = lastDirFile.listFiles((dir, name) -> ZIP_PATTERN_HOLDER.matcher(name).matches());
                            // listFiles returns null for a plain file, so an oversized single file
                            // under plog becomes its own single-entry piece.
                            if (splitFile == null) {
                                splitedLogList.add(Collections.singletonList(
                                        new Pair<>(lastDirFile.getAbsolutePath(), zipOutDir)));
                                continue;
                            }
                            for (File splitedFile : splitFile) {
                                List<Pair<String, String>> singleZipList = new ArrayList<>();

                                if (splitedFile == null || !splitedFile.exists() ||
                                    TextUtils.isEmpty(splitedFile.getAbsolutePath())) {
                                    continue;
                                }
                                // Each .xlog in an oversized subdirectory becomes its own piece
                                // under plogName/subdirName/; files in it not ending in .xlog are
                                // not included.
                                String zipOutSubFile = zipOutDir + lastDirFile.getName() + File.separator;
                                singleZipList.add(new Pair<>(splitedFile.getAbsolutePath(), zipOutSubFile));
                                splitedLogList.add(singleZipList);
                            }
                        }
                    }
                } else {
                    // An oversized entry that is not the plog directory stays whole in the shared
                    // archive.
                    normalList.add(logFile);
                }
            }
        }

        splitedLogList.add(normalList);
        return splitedLogList;
    }

    /**
     * Zips each piece into its own archive and uploads it. A piece whose archive cannot be created
     * or zipped is reported and skipped, and the result is overwritten by each piece that zips, so
     * it is the outcome of the last such upload.
     */
    private boolean zipAndUpload(List<List<Pair<String, String>>> pieceList, String zipDir, UploadCallback callback) {
        boolean uploadSucc = false;
        if (pieceList != null && !pieceList.isEmpty()) {
            int i = 0;
            for (List<Pair<String, String>> piece : pieceList) {
                // Names look like <zipDir>/<currentTimeMillis>_part0.log.gz; the .log.gz ending is
                // what doUpload's cleanup matches, and i tells pieces apart within the same
                // millisecond.
                String zipFilePath = zipDir + File.separator + System.currentTimeMillis() + "_part" + i + ".log.gz";

                File zipFile = new File(zipFilePath);
                if (!zipFile.exists()) {
                    try {
                        if (zipFile.createNewFile()) {
                            PLog.info(TAG, "zip file:" + zipFilePath + " create success");
                        }
                    } catch (IOException e) {
                        reportResult(callback, 1, 1002, "can not create zip file at" + zipFilePath);
                        // zip文件创建失败，跳过这一部分
                        continue;
                    }
                }

                // 将多个文件压缩到一个压缩包中
                try {
                    boolean success = AppFileUtils.zipFiles(zipFilePath, piece);
                    if (success) {
                        // The piece index i is passed on and sent as the part parameter.
                        uploadSucc = uploadZipFile(zipFile, callback, i);
                    } else {
                        reportResult(callback, 2, 1002, "zipFileList failed");
                    }
                } catch (IOException e) {
                    reportResult(callback, 1, 1002, "zipFileList failed with exception" + e);
                }
                i++;
            }
        }
        return uploadSucc;
    }

    /**
     * Needs both the upload config and an uploader; if either is missing it reports status 0, code
     * 1002 and returns false.
     */
    private boolean uploadZipFile(File zipFile, UploadCallback callback, int part) {
        UploadConfig uploadConfig = PLog.getUploadConfig();

        if (uploadConfig == null) {
            reportResult(callback, 0, 1002, "can not upload without upload config.");
            return false;
        }

        LogFileFilter uploader = uploadConfig.getUploader();
        if (uploader == null) {
            reportResult(callback, 0, 1002, "can not upload without uploader.");
            return false;
        }

        // filesize and part are written into the caller's LogConfig and overwritten for each
        // piece, so the uploader sees the values of the current archive.
        if (uploadParams.extraParams == null) {
            uploadParams.extraParams = new HashMap<>(2);
        }
        uploadParams.extraParams.put("filesize", String.valueOf(zipFile.length()));
        uploadParams.extraParams.put("part", String.valueOf(part));

        // useManualCgi picks which of the two CGI paths follows the base URL.
        return uploader.accept(zipFile,
                buildUploadUrl(uploadConfig.getBaseUrl() + (uploadParams.useManualCgi
                        ? uploadConfig.getCgiPathManual()
                        : uploadConfig.getCgiPath()), uploadParams), uploadParams, callback);
    }

    private String buildUploadUrl(String cgiUrl, LogConfig params) {
        // No '?' or '&' is inserted before platform=, so any separator has to come from the
        // configured CGI path.
        StringBuilder builder = new StringBuilder(cgiUrl);
        // Every value is URL-encoded before it is appended, except qua, which
        // LogUploadRequestBuilder takes already encoded.
        builder.append("platform=").append(URLEncoder.encode("1001--t_box"))
            .append("&app_version=").append(encodeValue(params.appVersion))
            .append("&qq=").append(encodeValue(params.qq))
            .append("&guid=").append(encodeValue(params.guid))
            .append("&userid=").append(encodeValue(params.qq))
            .append("&openid_type=QQ")
            .append("&openid=").append(encodeValue(params.openId))
            .append("&access_token=").append(encodeValue(params.accessToken))
            .append("&appid=").append(encodeValue(params.appId))
            .append("&qua=").append(params.commonParams)
            .append("&deviceid=").append(encodeValue(params.deviceId))
            .append("&sys_version=").append(URLEncoder.encode(Build.VERSION.RELEASE))
            .append("&errcode=").append(encodeValue(params.errCode))
            .append("&error=").append(encodeValue(params.error))
            .append("&log_type=").append(encodeValue(params.type))
            .append("&network_type=").append(encodeValue(params.networkType))
            .append("&download_type=0")
            .append("&omx=").append(1)
            .append("&has_sdcard=0")
            .append("&devlevel=").append(encodeValue(params.devLevel));
        return builder.toString();
    }

    /**
     * String.valueOf turns null into "null", and URLEncoder uses form encoding: "a b&c" becomes
     * "a+b%26c".
     */
    private static String encodeValue(Object value) {
        return URLEncoder.encode(String.valueOf(value));
    }
}
