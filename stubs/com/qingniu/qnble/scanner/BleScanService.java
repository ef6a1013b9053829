/*
 * Stand-in for the scale maker's BLE library (not to be had): the phone side of scanning. It
 * hands on to Android's BluetoothLeScanner and sends each result, and the start, stop and failure
 * of the scan, as the local discovery broadcasts.
 */
package com.qingniu.qnble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.qnble.utils.BleUtils;

import java.util.HashMap;
import java.util.Map;

public class BleScanService {

    private static final Map<String, ScanCallback> SCANS = new HashMap<>();

    private BleScanService() {
    }

    public static void startScan(Context context, String scanId) {
        startScan(context, scanId, false);
    }

    /**
     * The SDK has checked the location permission itself where it applies; Android's scanner takes
     * no such flag.
     */
    public static void startScan(Context context, String scanId, boolean notCheckGPS) {
        Context app = context.getApplicationContext();
        BluetoothLeScanner scanner = getScanner(app);
        if (scanner == null) {
            sendFailure(app, ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        ScanCallback previous = SCANS.remove(scanId);
        if (previous != null) {
            scanner.stopScan(previous);
        }
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                android.bluetooth.le.ScanRecord record = result.getScanRecord();
                Intent intent = new Intent("action_device_appear");
                intent.putExtra("com.qingniu.ble.EXTRA_DEVICE_ADDRESS", result.getDevice().getAddress());
                intent.putExtra("com.qingniu.scale.constant.EXTRA_SCAN_RESULT", new ScanResult(result.getDevice(),
                        ScanRecord.parseFromBytes(record == null ? null : record.getBytes()), result.getRssi()));
                LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
            }

            @Override
            public void onScanFailed(int errorCode) {
                SCANS.remove(scanId);
                sendFailure(app, errorCode);
            }
        };
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanConfigManager.getInstance().getConfig().getScanMode()).build();
        SCANS.put(scanId, callback);
        scanner.startScan(null, settings, callback);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("action_start_scan"));
    }

    public static void stopScan(Context context, String scanId) {
        Context app = context.getApplicationContext();
        ScanCallback callback = SCANS.remove(scanId);
        BluetoothLeScanner scanner = getScanner(app);
        if (callback == null || scanner == null) {
            return;
        }
        scanner.stopScan(callback);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("action_stop_scan"));
    }

    private static BluetoothLeScanner getScanner(Context context) {
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(context);
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    private static void sendFailure(Context context, int code) {
        Intent intent = new Intent("action_scan_fail");
        intent.putExtra("com.qingniu.scale.constant.EXTRA_SCAN_FAIL_CODE", code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
