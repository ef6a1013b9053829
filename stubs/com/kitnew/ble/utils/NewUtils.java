/*
 * Stand-in for the scale maker's decoder of its encrypted config files and hmac strings. The
 * real one is the maker's secret and is not here, so this one decodes nothing: every input gives
 * null, and initSdk ends in ERROR_INIT_FILE for any file.
 */
package com.kitnew.ble.utils;

public class NewUtils {

    private NewUtils() {
    }

    /**
     * Always null: nothing can be decoded here.
     */
    public static String jiem(String encoded) {
        return null;
    }
}
