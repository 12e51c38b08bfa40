/*
 * Groups the four folder paths of a log upload as immutable strings, set once in the constructor.
 */
package com.lanvenex.cast.base.log.upload;

/**
 * The folders a log upload collects from (by module) and the folder its archives are built in.
 */
public class LogPaths {
    /** PLog files, one sub-folder per process (module 1). */
    public final String logPath;
    /** Module 2. */
    public final String xlogPath;
    /** Module 8. */
    public final String dumpPath;
    /** Where the upload archives are written; only "*.log.gz" files there are removed. */
    public final String zipDir;

    /**
     * Paths are stored as given, with no null or existence check.
     */
    public LogPaths(String logPath, String xlogPath, String dumpPath, String zipDir) {
        this.logPath = logPath;
        this.xlogPath = xlogPath;
        this.dumpPath = dumpPath;
        this.zipDir = zipDir;
    }

    @Override
    public String toString() {
        // Text form for log lines.
        return "LogPaths{logPath='" + logPath + "', xlogPath='" + xlogPath + "', dumpPath='" + dumpPath
                + "', zipDir='" + zipDir + "'}";
    }
}
