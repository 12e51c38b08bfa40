/*
 * FileFilter for listing the per-core folders.
 */
package com.lanvenex.cast.base.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the per-core folders of /sys/devices/system/cpu ("cpu0", "cpu1", ...).
 */
class CpuDirFilter implements FileFilter {
    /**
     * matches() needs the whole name to fit, so "cpufreq", "cpuidle" and a bare "cpu" are
     * rejected.
     */
    private static final Pattern CPU_DIR = Pattern.compile("cpu[0-9]+");

    @Override
    public boolean accept(File pathname) {
        return CPU_DIR.matcher(pathname.getName()).matches();
    }
}
