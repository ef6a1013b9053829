/*
 * Adds WSP-only results to QNScaleDataListener: user registration, serial-number read, location
 * sync and factory reset, the last two reported as success flags.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNUser;

/**
 * Data listener of a WSP scale.
 */
public interface QNWspScaleDataListener extends QNScaleDataListener {
    void wspRegisterUserComplete(QNBleDevice device, QNUser user);

    void wspReadSnComplete(QNBleDevice device, String sn);

    void wspLocationSyncStatus(QNBleDevice device, boolean success);

    void wspRestoreFactorySettings(QNBleDevice device, boolean success);
}
