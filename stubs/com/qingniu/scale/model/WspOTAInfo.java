/*
 * Stand-in for the scale maker's BLE library (not to be had): a firmware image for a WSP scale.
 */
package com.qingniu.scale.model;

public class WspOTAInfo {

    private byte[] otaData;
    private int otaVer;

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
