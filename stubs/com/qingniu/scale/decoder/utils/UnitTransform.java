/*
 * Stand-in for the scale maker's BLE library (not to be had): unit codes of the enhanced
 * broadcast.
 */
package com.qingniu.scale.decoder.utils;

import com.qingniu.scale.model.BleScaleConfig;

public class UnitTransform {

    public static final int BROADCAST_UNIT_KG = 0x01;
    public static final int BROADCAST_UNIT_LB = 0x02;
    public static final int BROADCAST_UNIT_JIN = 0x04;

    private UnitTransform() {
    }

    /**
     * A BleScaleConfig unit as the broadcast's unit byte; an unknown unit is kg.
     */
    public static int bleToBroadcast(int bleUnit) {
        switch (bleUnit) {
            case BleScaleConfig.UNIT_LB:
                return BROADCAST_UNIT_LB;
            case BleScaleConfig.UNIT_JIN:
                return BROADCAST_UNIT_JIN;
            default:
                return BROADCAST_UNIT_KG;
        }
    }
}
