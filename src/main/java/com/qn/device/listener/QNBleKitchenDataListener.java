/*
 * Receives a kitchen scale's weights, connection states and error codes; KitchenEventReceiver
 * passes 0 for any value its broadcast lacks.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleKitchenDevice;

/**
 * Hears the connected kitchen scale.
 */
public interface QNBleKitchenDataListener {
    void onGetBleKitchenWeight(QNBleKitchenDevice device, double weight);

    void onBleKitchenConnectState(QNBleKitchenDevice device, int state);

    void onBleKitchenError(QNBleKitchenDevice device, int errorCode);
}
