/*
 * Receives one scale's measurements and events. DataEventReceiver calls onGetScaleData only when a
 * measurement converts for its held user, and calls onGetStoredScale even with an empty list when
 * the broadcast holds none.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNScaleStoreData;

import java.util.List;

/**
 * Hears the measurements and events of the connected scale.
 */
public interface QNScaleDataListener {
    void onGetUnsteadyWeight(QNBleDevice device, double weight);

    void onGetScaleData(QNBleDevice device, QNScaleData data);

    void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storedDataList);

    void onGetElectric(QNBleDevice device, int electric);

    void onScaleStateChange(QNBleDevice device, int status);

    void onMeasureHeightFail(QNBleDevice device);

    void onScaleEventChange(QNBleDevice device, int scaleEvent);
}
