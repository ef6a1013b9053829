/*
 * Stand-in for the scale maker's BLE library (not to be had): an advertisement record. Parsing
 * hands on to Android's own android.bluetooth.le.ScanRecord.
 */
package com.qingniu.qnble.scanner;

public class ScanRecord {

    private final byte[] bytes;
    private final android.bluetooth.le.ScanRecord record;

    private ScanRecord(byte[] bytes) {
        this.bytes = bytes;
        this.record = android.bluetooth.le.ScanRecord.parseFromBytes(bytes);
    }

    /**
     * Null for null bytes.
     */
    public static ScanRecord parseFromBytes(byte[] bytes) {
        return bytes == null ? null : new ScanRecord(bytes);
    }

    public byte[] getBytes() {
        return bytes;
    }

    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return record == null ? null : record.getManufacturerSpecificData(manufacturerId);
    }
}
