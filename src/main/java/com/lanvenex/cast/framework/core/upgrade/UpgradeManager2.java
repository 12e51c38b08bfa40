/*
 * Lazily creates a single process-wide holder for an UpgradeChecker and a FileDownloader from the
 * listener package. The holder is filled by init and read back through its getters.
 */
package com.lanvenex.cast.framework.core.upgrade;

import com.lanvenex.cast.framework.core.upgrade.listener.UpgradeChecker;
import com.lanvenex.cast.framework.core.upgrade.listener.FileDownloader;

/**
 * 升级管理器
 */
public class UpgradeManager2 {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UpgradeManager2 instance;

    public static UpgradeManager2 getInstance() {
        if (instance == null) {
            synchronized (UpgradeManager2.class) {
                if (instance == null) {
                    instance = new UpgradeManager2();
                }
            }
        }
        return instance;
    }

    private UpgradeChecker checker;

    private FileDownloader downloader;

    private UpgradeManager2() {
    }

    /**
     * Replaces both references. Until init is called, both getters return null.
     */
    public void init(UpgradeChecker checker, FileDownloader downloader) {
        this.checker = checker;
        this.downloader = downloader;
    }

    public FileDownloader getDownloader() {
        return downloader;
    }

    public UpgradeChecker getChecker() {
        return checker;
    }
}
