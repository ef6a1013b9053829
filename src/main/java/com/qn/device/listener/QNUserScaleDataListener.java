package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNUser;

/**
 * Data listener of a user-management scale.
 */
public interface QNUserScaleDataListener extends QNScaleDataListener {
    void registerUserComplete(QNBleDevice device, QNUser user);
}
