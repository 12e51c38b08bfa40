/*
 * Scan type flags, each a single bit (0x01, 0x02, 0x04); SCAN_TYPE_ALL has its own bit rather than
 * being 0x01 | 0x02.
 */
package com.lanvenex.remotedevicehelp.sdk.utils;

public class ScanType {

    public static final int SCAN_TYPE_KTCP = 0x01;
    /**
     * 硬件设备
     */
    public static final int SCAN_TYPE_HARDWARE = 0x02;
    public static final int SCAN_TYPE_ALL = 0x04;
}
