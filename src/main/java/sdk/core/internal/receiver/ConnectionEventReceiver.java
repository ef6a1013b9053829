/*
 * Filters connection broadcasts by the held device's mac and maps each known action to one
 * listener callback, passing the held QNBleDevice rather than anything rebuilt from the intent.
 * The device, listener and WiFi config are set separately and can change between broadcasts; the
 * WiFi config is only stored and returned, never read while handling a broadcast.
 */
package sdk.core.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.qnble.utils.QNLogUtils;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNWiFiConfig;

/**
 * Turns the connection broadcasts of the held device into QNBleConnectionChangeListener calls;
 * another mac's broadcasts are dropped. It also keeps the WiFi config for connectDevice.
 */
public class ConnectionEventReceiver extends BroadcastReceiver {

    /**
     * Its mac is the filter, and since broadcasts carry only a mac, this object is what the
     * listener receives.
     */
    private QNBleDevice device;
    private QNBleConnectionChangeListener listener;
    private QNWiFiConfig wiFiConfig;

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setConnectionChangeListener(QNBleConnectionChangeListener listener) {
        this.listener = listener;
    }

    public void setWiFiConfig(QNWiFiConfig wiFiConfig) {
        this.wiFiConfig = wiFiConfig;
    }

    public QNWiFiConfig getWiFiConfig() {
        return wiFiConfig;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String mac = intent.getStringExtra("com.qingniu.ble.EXTRA_DEVICE_ADDRESS");
        // A broadcast without a mac extra gives null, which fails the comparison, so it is
        // dropped.
        if (listener == null || device == null || !device.getMac().equals(mac)) {
            return;
        }
        // Any other action falls through the switch with no call.
        switch (intent.getAction()) {
            case "com.qingniu.ble.BROADCAST_CONNECTION_STATE":
                // 1 connecting, 2 connected, 3 disconnecting, 4 disconnected; 20..22 are WiFi
                // setting states, which ScaleEventReceiver reports.
                switch (intent.getIntExtra("com.qingniu.ble.EXTRA_CONNECTION_STATE", 0)) {
                    // Codes outside 1..4 call nothing.
                    case 1:
                        listener.onConnecting(device);
                        break;
                    case 2:
                        listener.onConnected(device);
                        break;
                    case 3:
                        listener.onDisconnecting(device);
                        break;
                    case 4:
                        listener.onDisconnected(device);
                        break;
                }
                break;
            case "com.qingniu.ble.BROADCAST_ERROR":
                // A missing code reads as 0 and is still passed on, after being written to the
                // log.
                int errorCode = intent.getIntExtra("com.qingniu.ble.EXTRA_ERROR_CODE", 0);
                QNLogUtils.logAndWrite("ConnectionEventReceiver", "连接错误:" + errorCode);
                listener.onConnectError(device, errorCode);
                break;
            case "com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED":
                listener.onServiceSearchComplete(device);
                break;
            case "com.qingniu.ble.BROADCAST_ON_START_INTERACTING":
                listener.onStartInteracting(device);
                break;
            case "com.qingniu.ble.DEVICE_READY":
                listener.onDeviceReady(device);
                break;
            case "com.qingniu.ble.BROADCAST_CONNECT_OUTTIME":
                listener.onConnectTimeout(device);
                break;
        }
    }
}
