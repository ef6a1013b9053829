/*
 * Forwards the food-weight, connection-state and error broadcasts of one held kitchen scale to a
 * QNBleKitchenDataListener, ignoring any other action.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNBleKitchenDataListener;

/**
 * Turns the broadcasts of the held kitchen scale into QNBleKitchenDataListener calls; another
 * mac's broadcasts are dropped.
 */
public class KitchenEventReceiver extends BroadcastReceiver {

    private final QNBleKitchenDataListener listener;
    /**
     * Null until setDevice is called, and every broadcast is dropped while it is null.
     */
    private QNBleKitchenDevice device;

    public KitchenEventReceiver(QNBleKitchenDataListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleKitchenDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String mac = intent.getStringExtra("com.qingniu.ble.EXTRA_DEVICE_ADDRESS");
        // Also drops broadcasts whose mac extra is missing, since equals(null) is false.
        if (device == null || !device.getMac().equals(mac)) {
            return;
        }
        switch (intent.getAction()) {
            case "com.qingniu.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA":
                // A broadcast without the weight extra reports 0.0 as the weight.
                listener.onGetBleKitchenWeight(device, intent.getDoubleExtra("com.qingniu.scale.constant.EXTRA_FOOD_SCALE_DATA", 0));
                break;
            case "com.qingniu.ble.BROADCAST_CONNECTION_STATE":
                listener.onBleKitchenConnectState(device, intent.getIntExtra("com.qingniu.ble.EXTRA_CONNECTION_STATE", 0));
                break;
            case "com.qingniu.ble.BROADCAST_ERROR":
                // Any BLE error broadcast for this mac is reported here, not only kitchen-specific
                // ones.
                listener.onBleKitchenError(device, intent.getIntExtra("com.qingniu.ble.EXTRA_ERROR_CODE", 0));
                break;
        }
    }
}
