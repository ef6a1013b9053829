package com.qn.device.out;

import com.qingniu.qnble.scanner.ScanResult;

/**
 * A kitchen scale: a foodie scale (type 123) or another kitchen scale (type 101).
 */
public class QNBleKitchenDevice extends QNBleDevice {

    private boolean foodie;

    public void buildData(ScanResult result, boolean notFoodie) {
        initWithScanData(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        foodie = !notFoodie;
    }

    public boolean isFoodie() {
        return foodie;
    }
}
