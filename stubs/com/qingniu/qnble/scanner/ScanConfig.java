/*
 * Stand-in for the scale maker's BLE library (not to be had): how the phone scans.
 */
package com.qingniu.qnble.scanner;

import android.bluetooth.le.ScanSettings;

public class ScanConfig {

    private final int scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;

    private ScanConfig() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getScanMode() {
        return scanMode;
    }

    public static class Builder {
        public ScanConfig build() {
            return new ScanConfig();
        }
    }
}
