package com.qn.device.out;

/**
 * A firmware image for a WSP scale, and its version.
 */
public class QNBleOTAConfig {

    private byte[] otaData;
    private int otaVer;

    public byte[] getOTAData() {
        return otaData;
    }

    public void setOTAData(byte[] otaData) {
        this.otaData = otaData;
    }

    public int getOTAVer() {
        return otaVer;
    }

    public void setOTAVer(int otaVer) {
        this.otaVer = otaVer;
    }
}
