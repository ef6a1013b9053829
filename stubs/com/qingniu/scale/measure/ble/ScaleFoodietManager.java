/*
 * Stand-in for the scale maker's BLE library (not to be had): the manager that connects a kitchen
 * scale. A scale is a device and is not rebuilt here: this keeps the scale it was started with and
 * forgets it on stop.
 */
package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.model.BleScale;

public class ScaleFoodietManager {

    private static final ScaleFoodietManager INSTANCE = new ScaleFoodietManager();

    private BleScale scale;

    private ScaleFoodietManager() {
    }

    public static ScaleFoodietManager getInstance(Context context) {
        return INSTANCE;
    }

    public void startConnect(BleScale bleScale) {
        scale = bleScale;
    }

    public void stopConnect() {
        scale = null;
    }

    public BleScale getScale() {
        return scale;
    }
}
