package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

/**
 * Hears the discovery started by startBleDeviceDiscovery.
 */
public interface QNBleDeviceDiscoveryListener {
    void onDeviceDiscover(QNBleDevice device);

    void onStartScan();

    void onStopScan();

    void onScanFail(int code);
}
