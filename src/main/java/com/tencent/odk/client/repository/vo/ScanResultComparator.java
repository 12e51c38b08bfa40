/*
 * Orders Wi-Fi scan results by signal level, highest first.
 */
package com.tencent.odk.client.repository.vo;

import android.net.wifi.ScanResult;

import java.util.Comparator;

/**
 * Strongest signal first.
 */
public class ScanResultComparator implements Comparator<ScanResult> {
    @Override
    public int compare(ScanResult a, ScanResult b) {
        // The arguments are swapped to give descending order, so a level of -40 sorts before -70;
        // Integer.compare avoids the overflow that subtraction could cause.
        return Integer.compare(b.level, a.level);
    }
}
