/*
 * Stand-in for the scale maker's BLE library (not to be had): reads a scale's advertisement.
 *
 * The advertisement contract: a scale of this SDK advertises manufacturer-specific data under
 * company id 0xFFFF. Its first byte is the scale type (100, 101, 120, 121, 123, 140, 160 ...),
 * the rest is the model id in ASCII.
 */
package com.qingniu.scale.utils;

import com.qingniu.qnble.scanner.ScanResult;

import java.nio.charset.StandardCharsets;

public class ScaleBleUtils {

    public static final int COMPANY_ID = 0xFFFF;

    private ScaleBleUtils() {
    }

    /**
     * True when the result carries a scale type and a model id under the company id.
     */
    public static boolean isQNScale(ScanResult result) {
        byte[] data = getData(result);
        return data != null && data.length > 1;
    }

    /**
     * The scale type, or 0 for a foreign advertisement.
     */
    public static int checkScaleType(ScanResult result) {
        byte[] data = getData(result);
        return data == null || data.length == 0 ? 0 : data[0] & 0xFF;
    }

    /**
     * The model id, or null for a foreign advertisement.
     */
    public static String getModelId(ScanResult result) {
        byte[] data = getData(result);
        return data == null || data.length < 2 ? null : new String(data, 1, data.length - 1, StandardCharsets.US_ASCII);
    }

    private static byte[] getData(ScanResult result) {
        if (result == null || result.getScanRecord() == null) {
            return null;
        }
        return result.getScanRecord().getManufacturerSpecificData(COMPANY_ID);
    }
}
