/*
 * Stand-in for the scale maker's BLE library (not to be had): the enhanced broadcast, which tells
 * broadcast scales nearby the app's unit. It hands on to Android's BluetoothLeAdvertiser; the data
 * goes under company id 0xFFFF: the mac's six bytes, the code in ASCII, then the unit byte.
 */
package com.qingniu.scale.measure.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.scale.decoder.AdvertiseStatusCallback;
import com.qingniu.scale.utils.ScaleBleUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class QNAdvertiseManager {

    private static final QNAdvertiseManager INSTANCE = new QNAdvertiseManager();

    private AdvertiseStatusCallback statusCallback;
    private AdvertiseCallback advertiseCallback;

    private QNAdvertiseManager() {
    }

    /**
     * The one manager; the callback hears the next advertisement.
     */
    public static QNAdvertiseManager getInstance(AdvertiseStatusCallback statusCallback) {
        INSTANCE.statusCallback = statusCallback;
        return INSTANCE;
    }

    public void advertise(Context context, String mac, String code, int unit) {
        BluetoothLeAdvertiser advertiser = getAdvertiser(context);
        AdvertiseStatusCallback status = statusCallback;
        if (advertiser == null) {
            status.onStartFailure();
            return;
        }
        stop(context);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (String part : mac.split(":")) {
            data.write(Integer.parseInt(part, 16));
        }
        data.write(code.getBytes(StandardCharsets.US_ASCII), 0, code.length());
        data.write(unit);
        advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                status.onStartSuccess();
            }

            @Override
            public void onStartFailure(int errorCode) {
                status.onStartFailure();
            }
        };
        advertiser.startAdvertising(
                new AdvertiseSettings.Builder().setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY).setConnectable(false).build(),
                new AdvertiseData.Builder().addManufacturerData(ScaleBleUtils.COMPANY_ID, data.toByteArray()).build(),
                advertiseCallback);
    }

    public void stop(Context context) {
        BluetoothLeAdvertiser advertiser = getAdvertiser(context);
        if (advertiseCallback != null && advertiser != null) {
            advertiser.stopAdvertising(advertiseCallback);
        }
        advertiseCallback = null;
    }

    private static BluetoothLeAdvertiser getAdvertiser(Context context) {
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(context);
        return adapter == null ? null : adapter.getBluetoothLeAdvertiser();
    }
}
