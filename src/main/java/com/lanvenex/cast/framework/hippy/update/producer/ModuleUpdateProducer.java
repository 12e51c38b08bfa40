/*
 * Installs each module update that the next producer delivers. For every ModuleUpdateInfo it takes
 * the file already written to the module's temp path and builds the new version's zip, either by
 * copying it when a full package is offered or, for a diff only, from the current version's zip
 * through a_2.a. It then unzips into the version directory and calls updateModuleInfo before
 * passing the result on. produce only wraps the downstream consumer, so all of this runs on
 * whichever thread delivers results. A failed item is forwarded only when it is the last; earlier
 * failures are dropped.
 */
package com.lanvenex.cast.framework.hippy.update.producer;

import android.content.Context;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.AppFileUtils;
import com.lanvenex.cast.base.utils.pipeline.Request;
import com.lanvenex.cast.base.utils.pipeline.producers.BaseConsumer;
import com.lanvenex.cast.base.utils.pipeline.producers.Consumer;
import com.lanvenex.cast.base.utils.pipeline.producers.Producer;
import com.lanvenex.cast.base.utils.pipeline.producers.ProducerContext;
import com.lanvenex.cast.base.utils.pipeline.producers.ProducerListener;
import com.lanvenex.cast.framework.hippy.module.ModuleBundleManager;
import com.lanvenex.cast.framework.hippy.module.ModuleInfo;
import com.lanvenex.cast.framework.hippy.update.ModuleUpdateInfo;
import com.tencent.mtt.hippy.update.tool.a_2;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

public class ModuleUpdateProducer implements Producer<ModuleUpdateInfo> {
    private static final String TAG = "Hippy_HippyModuleUpdateProducer";

    /**
     * With a null next producer, produce does nothing and the consumer is never called.
     */
    private Producer<ModuleUpdateInfo> nextProducer;

    public ModuleUpdateProducer(Producer<ModuleUpdateInfo> producer) {
        nextProducer = producer;
    }

    @Override
    public void produce(Consumer<ModuleUpdateInfo> consumer, ProducerContext context) {
        if (nextProducer != null) {
            // The same context goes down the chain, so the inner producer's events reach the same
            // listener.
            nextProducer.produce(new ModuleUpdateConsumer(consumer, context), context);
        }
    }

    /**
     * Wraps the downstream consumer: every result from the next producer is installed before it is
     * forwarded, and start and finish events are reported under this producer's tag.
     */
    private static class ModuleUpdateConsumer extends BaseConsumer<ModuleUpdateInfo, ModuleUpdateInfo> {
        private final ProducerContext consumerContext;
        private final ProducerListener listener;
        private final Request requestId;
        /**
         * Guards the single onProducerStart call; it is read and set under this object's lock in
         * case results arrive on different threads.
         */
        private boolean started;

        private ModuleUpdateConsumer(Consumer<ModuleUpdateInfo> consumer, ProducerContext context) {
            super(consumer);
            consumerContext = context;
            // The listener and request are read once from the context and reused for every result.
            listener = consumerContext.getProducerListener();
            requestId = consumerContext.getRequest();
            started = false;
        }

        @Override
        protected void onNewResultImpl(ModuleUpdateInfo newResult, boolean isLast) {
            boolean notifyStart = false;
            // Only the flag change is locked; the listener is called after the lock is released.
            synchronized (this) {
                if (!started) {
                    notifyStart = true;
                    started = true;
                }
            }

            if (notifyStart && listener != null) {
                listener.onProducerStart(requestId, TAG);
            }

            // A null result is still forwarded so that downstream receives the last flag and can
            // finish.
            if (newResult == null) {
                PLog.info(TAG, "received an empty result");
                getConsumer().onNewResult(null, isLast);
                if (isLast && listener != null) {
                    listener.onProducerFinishWithSuccess(requestId, TAG, null);
                }
                return;
            }

            // applyUpdate passes the result on once the module is in place
            applyUpdate(newResult, isLast);
        }

        void applyUpdate(ModuleUpdateInfo newResult, boolean isLast) {
            String bundleName = newResult.getModuleName();
            ModuleInfo oldModuleInfo = ModuleBundleManager.getInstance().getModuleInfo(bundleName);
            // An update for a module that ModuleBundleManager does not already know fails instead
            // of being installed fresh.
            if (oldModuleInfo == null) {
                String errorDesc = "module info of" + bundleName + " disappeared";
                notifyFailure(new IllegalStateException(errorDesc), isLast);
                return;
            }
            int currentVersion = oldModuleInfo.getVersion();
            int latestVersion = newResult.getLatestVersion();

            // 下载文件路径
            Context context = (Context) consumerContext.getContext();
            // Both paths are keyed by module name and latestVersion; tmpDir is used as a single
            // file below, since copyFile copies it to pkgFilePath.
            String tmpDir = ModuleBundleManager.getTmpDirPath(context, bundleName, latestVersion);
            String pkgFilePath = ModuleBundleManager.getZipFilePath(context, newResult.getModuleName(), newResult.getLatestVersion());

            // Only equal versions are rejected: current 3 with latest 3 fails, while latest 2 or 4
            // continues.
            if (currentVersion == latestVersion) {
                String errorDesc = bundleName + " is latest version:" + latestVersion;
                notifyFailure(new UnknownError(errorDesc), isLast);
                // The download is removed here because this return happens before the try whose
                // finally would otherwise delete it.
                AppFileUtils.forceDeleteSafely(tmpDir);
                return;
            }

            // 如果是增量升级，合成完整包后再写入
            try {
                // TODO: 判断差分包的版本是否正确
                if (newResult.getTotalPackage() != null || newResult.getDiffPackage() == null) {
                    PLog.info(TAG, "total package exsit, copy from " + tmpDir + " to " + pkgFilePath);
                    // 只需将下载的更新文件复制
                    FileUtils.copyFile(new File(tmpDir), new File(pkgFilePath));
                } else {
                    PLog.info(TAG, "has no total package, ready to patch diff pkg...");
                    // 将原文件修复至最新版本
                    String fullPkgFile = ModuleBundleManager.getZipFilePath(context, oldModuleInfo.getModuleName(), oldModuleInfo.getVersion());
                    if (!ensureFullPackage(oldModuleInfo, fullPkgFile)) {
                        // 文件不存在且创建失败
                        notifyFailure(new UnknownError("can not find source zip file at "+ fullPkgFile), isLast);
                        return;
                    }
                    if (listener != null) {
                        listener.onProducerEvent(requestId, TAG, "Update Start Apply Patch");
                    }
                    // 打patch
                    if (a_2.a(fullPkgFile, pkgFilePath, tmpDir, newResult.getVersionName())) {
                        // patch 成功后删除源文件
                        AppFileUtils.forceDeleteSafely(fullPkgFile);
                        if (listener != null) {
                            listener.onProducerEvent(requestId, TAG, "Update Start Unzip Package");
                        }
                    } else {
                        notifyFailure(new UnknownError("apply patch failed for "+bundleName), isLast);
                        return;
                    }
                }
            } catch (IOException e) {
                notifyFailure(e, isLast);
                return;
            } finally {
                PLog.info(TAG, "delete tmp file: " + tmpDir);
                // 无论结果如何，需要删除差分包文件
                AppFileUtils.forceDeleteSafely(tmpDir);
            }

            // 解压到version文件夹，并写入数据库
            String unzipVersionDir = ModuleBundleManager.getModuleVersionDir(context, bundleName, latestVersion);
            // checkZipEntries runs before extraction, so an archive with any entry resolving
            // outside the version directory is refused before anything is written.
            try {
                PLog.info(TAG, "unzip bundle to " + unzipVersionDir);
                checkZipEntries(pkgFilePath, unzipVersionDir);
                AppFileUtils.unzipFile(pkgFilePath, unzipVersionDir);
                // TODO: 校验产物
                if (AppFileUtils.exists(unzipVersionDir)) {
                    PLog.info(TAG, "unzip bundle success!");
                    // 更新数据库
                    ModuleBundleManager.getInstance().updateModuleInfo(newResult);
                    // NOTE: 更新成功
                    getConsumer().onNewResult(newResult, isLast);
                    if (isLast && listener != null) {
                        listener.onProducerFinishWithSuccess(requestId, TAG, null);
                    }
                } else {
                    String errorDesc = "unzip bundle zip from " + pkgFilePath + " to " + unzipVersionDir + " failed";
                    notifyFailure(new UnknownError(errorDesc), isLast);
                }
            } catch (IOException e) {
                String errorDesc = "unzip bundle zip from " + pkgFilePath + "to " + oldModuleInfo.getBundlePath() + " failed";
                notifyFailure(new UnknownError(errorDesc), isLast);
                // The partly filled version directory is removed, while the zip at pkgFilePath is
                // left in place.
                AppFileUtils.forceDeleteSafely(unzipVersionDir);
            }
        }

        /**
         * Resolves each entry name against the canonical target and requires the result to be the
         * target itself or below it. Example: target /data/m/v3 and entry "../x" resolve to
         * /data/m/x, which lacks the prefix "/data/m/v3/", so it throws. The trailing separator in
         * the prefix stops a sibling such as /data/m/v30 from passing.
         */
        private static void checkZipEntries(String zipPath, String destDir) throws IOException {
            String baseDir = new File(destDir).getCanonicalPath();
            String basePrefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
            ZipFile zipFile = new ZipFile(zipPath);
            try {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String entryPath = new File(baseDir, entry.getName()).getCanonicalPath();
                    if (!entryPath.equals(baseDir) && !entryPath.startsWith(basePrefix)) {
                        throw new IOException("zip entry outside target dir: " + entry.getName());
                    }
                }
            } finally {
                // The archive is closed in finally, so it is released even when an entry is
                // rejected.
                zipFile.close();
            }
        }

        // 确保包存在（内置的包需要先打包）
        private boolean ensureFullPackage(ModuleInfo moduleInfo, String pkgPath) {
            // An existing zip for the current version is reused; otherwise one is built from the
            // installed bundle.
            if (AppFileUtils.isFile(pkgPath)) {
                return true;
            }

            PLog.warn(TAG, "create package zip for" + moduleInfo.getModuleName());
            // 真实的AppBundle路径
            String bundlePath = moduleInfo.getBundlePath();
            // Returns false only when the bundle path is not a file; the caller then fails the
            // item.
            if (!AppFileUtils.isFile(bundlePath)) {
                PLog.error(TAG, "can not create package zip, bundle file is missing");
                return false;
            }

            // zip到本地
            try {
                return AppFileUtils.zipDirectory(bundlePath, pkgPath);
            } catch (IOException e) {
                PLog.error(TAG, "zip file failed:" + e);
                // 甚至可以抛出异常制止后续合成操作
                return true;
            }
        }

        /**
         * Only the last result's failure ends the request, so the source still finishes.
         */
        private void notifyFailure(Throwable cause, boolean isLast) {
            // Example: with three modules, a failure on the first is silent and the batch
            // continues, while a failure on the third fails the whole request even if the first
            // two were installed.
            if (isLast) {
                getConsumer().onFailure(cause);
                if (listener != null) {
                    listener.onProducerFailure(requestId, TAG, cause, null);
                }
            }
        }
    }
}
