/*
 * Defines a check that decides whether one named file in a log directory is accepted, given the
 * upload config and callback.
 */
package com.lanvenex.cast.base.log.upload2;

import com.lanvenex.cast.base.log.upload.LogConfig;
import com.lanvenex.cast.base.log.upload.UploadCallback;

import java.io.File;

public interface LogFileFilter {

    boolean accept(File logDir, String name, LogConfig config, UploadCallback callback);
}
