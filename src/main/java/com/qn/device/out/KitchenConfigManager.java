/*
 * Keeps one kitchen config for the whole process in an eagerly created singleton. The config is
 * null until setConfig runs, and the last value set wins.
 */
package com.qn.device.out;

/**
 * Keeps the kitchen config the app set.
 */
public class KitchenConfigManager {

    private static final KitchenConfigManager INSTANCE = new KitchenConfigManager();

    private QNBleKitchenConfig config;

    private KitchenConfigManager() {
    }

    public static KitchenConfigManager getInstance() {
        return INSTANCE;
    }

    public QNBleKitchenConfig getConfig() {
        return config;
    }

    public void setConfig(QNBleKitchenConfig config) {
        this.config = config;
    }
}
