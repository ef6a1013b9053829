package com.qn.device.constant;

/**
 * Weight units of the SDK, as QNConfig.setUnit and convertWeightWithTargetUnit take them.
 */
public interface QNUnit {
    int QN_UNIT_KG = 0;
    int QN_UNIT_LB = 1;
    int QN_UNIT_JIN = 2;
}
