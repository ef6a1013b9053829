package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

/**
 * Hears the connection of the connected device, one method per connection state and event.
 */
public interface QNBleConnectionChangeListener {
    void onConnecting(QNBleDevice device);

    void onConnected(QNBleDevice device);

    void onDisconnecting(QNBleDevice device);

    void onDisconnected(QNBleDevice device);

    void onConnectError(QNBleDevice device, int errorCode);

    void onServiceSearchComplete(QNBleDevice device);

    void onStartInteracting(QNBleDevice device);

    void onDeviceReady(QNBleDevice device);

    void onConnectTimeout(QNBleDevice device);
}
