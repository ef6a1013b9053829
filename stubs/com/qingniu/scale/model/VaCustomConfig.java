/*
 * Stand-in for the scale maker's BLE library (not to be had): a VA scale's settings for a user.
 */
package com.qingniu.scale.model;

public class VaCustomConfig {

    private boolean closeMeasureFat;
    private boolean effectDurable;

    public boolean isCloseMeasureFat() {
        return closeMeasureFat;
    }

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        this.closeMeasureFat = closeMeasureFat;
    }

    public boolean isEffectDurable() {
        return effectDurable;
    }

    public void setEffectDurable(boolean effectDurable) {
        this.effectDurable = effectDurable;
    }
}
