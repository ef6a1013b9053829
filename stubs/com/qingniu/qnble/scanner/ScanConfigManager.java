/*
 * Stand-in for the scale maker's BLE library (not to be had): holds the scan config.
 */
package com.qingniu.qnble.scanner;

public class ScanConfigManager {

    private static final ScanConfigManager INSTANCE = new ScanConfigManager();

    private ScanConfig config = ScanConfig.builder().build();

    private ScanConfigManager() {
    }

    public static ScanConfigManager getInstance() {
        return INSTANCE;
    }

    public ScanConfig getConfig() {
        return config;
    }

    public void setConfig(ScanConfig config) {
        this.config = config;
    }
}
