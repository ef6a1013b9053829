package com.qn.device.out;

import com.qn.device.constant.QNUnit;

/**
 * The app's settings; the instance that QNBleApi.getConfig returns is the one the SDK reads.
 */
public class QNConfig {

    private int unit = QNUnit.QN_UNIT_KG;
    private boolean notCheckGPS;
    private boolean enhanceBleBroadcast;
    private int duration;

    /**
     * A QNUnit value.
     */
    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public boolean isNotCheckGPS() {
        return notCheckGPS;
    }

    public void setNotCheckGPS(boolean notCheckGPS) {
        this.notCheckGPS = notCheckGPS;
    }

    public boolean isEnhanceBleBroadcast() {
        return enhanceBleBroadcast;
    }

    public void setEnhanceBleBroadcast(boolean enhanceBleBroadcast) {
        this.enhanceBleBroadcast = enhanceBleBroadcast;
    }

    /**
     * Scan duration in ms; 0 scans until stopped.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
