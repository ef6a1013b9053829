/*
 * Stand-in for the scale maker's BLE library (not to be had): the scale settings, and its unit
 * codes.
 */
package com.qingniu.scale.model;

public class BleScaleConfig {

    public static final int UNIT_KG = 0;
    public static final int UNIT_LB = 1;
    public static final int UNIT_JIN = 2;

    private int scaleUnit = UNIT_KG;

    public int getScaleUnit() {
        return scaleUnit;
    }

    public void setScaleUnit(int scaleUnit) {
        this.scaleUnit = scaleUnit;
    }
}
