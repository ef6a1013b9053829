/*
 * Listens for data broadcasts and forwards those of one held device to a QNScaleDataListener.
 * Real-time and stored measurements both pass through toStoreData, which stamps them with the held
 * user and device. A real-time measurement is then computed at once through generateScaleData,
 * while stored ones go out raw. The device and user can be swapped through the setters without
 * re-registering the receiver.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.model.BleScaleData;
import com.qn.device.listener.QNScaleDataListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the data broadcasts of the held device into QNScaleDataListener calls; another mac's
 * broadcasts are dropped. A measurement becomes QNScaleData for the held user.
 */
public class DataEventReceiver extends BroadcastReceiver {

    private QNBleDevice device;
    private QNUser user;
    private final QNScaleDataListener listener;

    public DataEventReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        this.device = device;
        this.user = user;
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String mac = intent.getStringExtra("com.qingniu.ble.EXTRA_DEVICE_ADDRESS");
        // A broadcast with no mac extra, or one that arrives before a device is held, is dropped
        // here, so the listener never sees another scale's data.
        if (listener == null || device == null || !device.getMac().equals(mac)) {
            return;
        }
        // Actions not listed below fall through and are ignored.
        switch (intent.getAction()) {
            case "com.qingniu.ble.BROADCAST_CONNECTION_STATE":
                // A missing state extra reads as 0.
                listener.onScaleStateChange(device, intent.getIntExtra("com.qingniu.ble.EXTRA_CONNECTION_STATE", 0));
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT":
                listener.onGetUnsteadyWeight(device, intent.getDoubleExtra("com.qingniu.scale.constant.EXTRA_REAL_TIME_WEIGHT", 0));
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA":
                BleScaleData data = intent.getParcelableExtra("com.qingniu.scale.constant.EXTRA_REAL_TIME_DATA");
                // Null parcel data, or a user whose gender is not "male" or "female", both give
                // null; that case is logged and dropped without calling the listener.
                QNScaleData scaleData = data == null ? null : toStoreData(data).generateScaleData();
                if (scaleData == null) {
                    QNLogUtils.logAndWrite("DataEventReceiver", "测量数据或用户异常");
                    return;
                }
                listener.onGetScaleData(device, scaleData);
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_STORE_DATA":
                ArrayList<BleScaleData> stored = intent.getParcelableArrayListExtra("com.qingniu.scale.constant.EXTRA_STORE_DATA");
                List<QNScaleStoreData> storeDataList = new ArrayList<>();
                // A missing list still produces a listener call, with an empty list.
                if (stored != null) {
                    for (BleScaleData item : stored) {
                        storeDataList.add(toStoreData(item));
                    }
                }
                listener.onGetStoredScale(device, storeDataList);
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_BATTERY_DATA":
                listener.onGetElectric(device, intent.getIntExtra("com.qingniu.scale.constant.EXTRA_BATTERY_DATA", 0));
                break;
            case "com.qingniu.heightscale.ACTION_MEASURE_HEIGHT_FAIL":
                listener.onMeasureHeightFail(device);
                break;
        }
    }

    /**
     * Reads the user and device fields at call time, so a setUser made before a broadcast applies
     * to that broadcast's data.
     */
    private QNScaleStoreData toStoreData(BleScaleData data) {
        QNScaleStoreData storeData = new QNScaleStoreData();
        storeData.setUser(user);
        storeData.setWeight(data.getWeight());
        storeData.setMeasureTime(data.getMeasureTime());
        storeData.setResistance50(data.getResistance50());
        storeData.setResistance500(data.getResistance500());
        storeData.setHeartRate(data.getHeartRate());
        // The category comes from the held device, not from the broadcast.
        storeData.setCategory(device.getScaleCategory());
        storeData.setBleDevice(device);
        return storeData;
    }
}
