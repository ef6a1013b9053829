package com.qn.device.out;

/**
 * What a WSP or user-management scale shows and measures for a user.
 */
public class QNIndicateConfig {

    private boolean measureFat = true;
    private boolean indicateDis;

    public boolean isMeasureFat() {
        return measureFat;
    }

    public void setMeasureFat(boolean measureFat) {
        this.measureFat = measureFat;
    }

    /**
     * True hides the scale's indicator for this user.
     */
    public boolean isIndicateDis() {
        return indicateDis;
    }

    public void setIndicateDis(boolean indicateDis) {
        this.indicateDis = indicateDis;
    }
}
