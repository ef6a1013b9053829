package com.qn.device.listener;

import com.qn.device.constant.QNBLEState;

/**
 * Hears the system Bluetooth state.
 */
public interface QNBleStateListener {
    void onBleSystemState(QNBLEState state);
}
