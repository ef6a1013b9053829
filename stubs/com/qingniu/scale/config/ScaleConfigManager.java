/*
 * Stand-in for the scale maker's BLE library (not to be had): holds the scale settings.
 */
package com.qingniu.scale.config;

import com.qingniu.scale.model.BleScaleConfig;

public class ScaleConfigManager {

    private static final ScaleConfigManager INSTANCE = new ScaleConfigManager();

    private BleScaleConfig scaleConfig = new BleScaleConfig();

    private ScaleConfigManager() {
    }

    public static ScaleConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Never null.
     */
    public BleScaleConfig getScaleConfig() {
        return scaleConfig;
    }

    public void setScaleConfig(BleScaleConfig scaleConfig) {
        this.scaleConfig = scaleConfig == null ? new BleScaleConfig() : scaleConfig;
    }
}
