/*
 * Stand-in for the scale maker's BLE library (not to be had): hears whether an advertisement
 * started.
 */
package com.qingniu.scale.decoder;

public interface AdvertiseStatusCallback {
    void onStartSuccess();

    void onStartFailure();
}
