/*
 * Represents one scale whose attributes come from the config file's Model list, looked up by model
 * id. initWithModelIdAndMac fills every attribute from the model. initWithScanData first checks
 * the advertisement, takes the model id from it and runs the same lookup, then replaces the device
 * type with the one read from the advertisement. Both return null and leave the fields unchanged
 * when the scale is not recognised or not listed.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothDevice;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qn.device.bean.FileData;

import sdk.core.internal.util.FileDataHolder;

/**
 * A scale of a model that the config file lists. Its attributes come from that list; from a scan,
 * its type comes from the advertisement.
 */
public class QNBleDevice {

    private String mac;
    /**
     * The model id passed to initWithModelIdAndMac, which is also the lookup key.
     */
    private String modeId;
    /**
     * Taken from the Model, but overwritten by the advertisement's type when the device is built
     * from a scan.
     */
    private int deviceType;
    private int scaleCategory;
    private int defaultAlgorithm;
    private boolean oneToOne;
    private boolean lockFat;
    private boolean supportWifi;
    private boolean supportReadDeviceInfo;
    private boolean supportEightElectrodes;
    private boolean vaScale;
    private boolean thirdPartyScale;
    private boolean supportBow;
    private boolean supportReadSN;

    /**
     * This device, or null when the record is not a supported scale's advertisement.
     */
    public QNBleDevice initWithScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // The rssi only goes into this ScanResult and is not kept.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), rssi);
        // isQNScale runs first, so a model id is read only from a recognised advertisement. The
        // lookup then fills the mac, from the device's address, and the attributes.
        if (!ScaleBleUtils.isQNScale(result) || initWithModelIdAndMac(ScaleBleUtils.getModelId(result), device.getAddress()) == null) {
            return null;
        }
        // Set after the lookup, so it wins over the Model's deviceType.
        deviceType = ScaleBleUtils.checkScaleType(result);
        return this;
    }

    /**
     * This device, or null when the model is not listed.
     */
    public QNBleDevice initWithModelIdAndMac(String modelId, String mac) {
        FileData.Model model = FileDataHolder.getModel(modelId);
        if (model == null) {
            return null;
        }
        // The mac and attributes are written only after the model is found.
        this.mac = mac;
        this.modeId = modelId;
        deviceType = model.deviceType;
        scaleCategory = model.scaleCategory;
        defaultAlgorithm = model.defaultAlgorithm;
        oneToOne = model.oneToOne;
        lockFat = model.lockFat;
        supportWifi = model.supportWifi;
        supportReadDeviceInfo = model.supportReadDeviceInfo;
        supportEightElectrodes = model.supportEightElectrodes;
        vaScale = model.vaScale;
        thirdPartyScale = model.thirdPartyScale;
        supportBow = model.supportBow;
        supportReadSN = model.supportReadSN;
        return this;
    }

    public String getMac() {
        return mac;
    }

    public String getModeId() {
        return modeId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getScaleCategory() {
        return scaleCategory;
    }

    public int getDefaultAlgorithm() {
        return defaultAlgorithm;
    }

    public boolean getOneToOne() {
        return oneToOne;
    }

    public boolean isLockFat() {
        return lockFat;
    }

    public boolean isSupportWifi() {
        return supportWifi;
    }

    public boolean isSupportReadDeviceInfo() {
        return supportReadDeviceInfo;
    }

    public boolean isSupportEightElectrodes() {
        return supportEightElectrodes;
    }

    public boolean isVaScale() {
        return vaScale;
    }

    public boolean isThirdPartyScale() {
        return thirdPartyScale;
    }

    public boolean isSupportBow() {
        return supportBow;
    }

    public boolean isSupportReadSN() {
        return supportReadSN;
    }
}
