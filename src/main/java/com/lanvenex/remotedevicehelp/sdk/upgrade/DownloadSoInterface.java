/*
 * Holds integer error codes for plugin library downloads: positive values for file, checksum and
 * download errors, negative values for request and response failures.
 */
package com.lanvenex.remotedevicehelp.sdk.upgrade;

public interface DownloadSoInterface {
    public final static int ERROR_FILE_HAS_EXIST = 1;
    public final static int ERROR_MD5_NOT_MATCH = 2;
    public final static int ERROR_DOWNLOAD_FAILED = 3;

    //请求失败
    public final static int ERROR_RESPONSE_FAILED = -100;
    public final static int ERROR_REQUEST_FAILED = -101;
}
