package com.qn.device.out;

import android.content.Context;

import com.qingniu.qnble.scanner.ScanResult;

/**
 * A broadcast scale (type 120 or 121), built from its advertisement.
 */
public class QNBleBroadcastDevice extends QNBleDevice {

    public void buildData(Context context, ScanResult result) {
        initWithScanData(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
    }
}
