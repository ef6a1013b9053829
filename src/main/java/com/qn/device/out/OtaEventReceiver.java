/*
 * Forwards the firmware-upgrade broadcasts of one held device to a QNBleOTAListener: start,
 * upgrading and completion carry no value, while failure and progress carry an int. Generic BLE
 * errors are forwarded too. Other actions and other macs are ignored.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNBleOTAListener;

/**
 * Turns the firmware-upgrade broadcasts of the held device into QNBleOTAListener calls; another
 * mac's broadcasts are dropped.
 */
public class OtaEventReceiver extends BroadcastReceiver {

    private final QNBleOTAListener listener;
    /**
     * Null until setDevice is called; while it is null, every broadcast is dropped.
     */
    private QNBleDevice device;

    public OtaEventReceiver(QNBleOTAListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String mac = intent.getStringExtra("com.qingniu.ble.EXTRA_DEVICE_ADDRESS");
        if (device == null || !device.getMac().equals(mac)) {
            return;
        }
        switch (intent.getAction()) {
            case "action_ota_start":
                listener.onOTAStart(device);
                break;
            case "action_ota_upgrading":
                listener.onOTAUpgrading(device);
                break;
            case "action_ota_completed":
                listener.onOTACompleted(device);
                break;
            case "action_ota_failed":
                // The error and progress extras read as 0 when missing, so a failure without a
                // code reports 0.
                listener.onOTAFailed(device, intent.getIntExtra("com.qingniu.scale.constant.EXTRA_OTA_ERROR", 0));
                break;
            case "action_ota_progress":
                listener.onOTAProgress(device, intent.getIntExtra("com.qingniu.scale.constant.EXTRA_OTA_PROGRESS", 0));
                break;
            // The general BLE error broadcast goes to onOTAError, kept apart from onOTAFailed,
            // which carries the upgrade's own error extra.
            case "com.qingniu.ble.BROADCAST_ERROR":
                listener.onOTAError(device, intent.getIntExtra("com.qingniu.ble.EXTRA_ERROR_CODE", 0));
                break;
        }
    }
}
