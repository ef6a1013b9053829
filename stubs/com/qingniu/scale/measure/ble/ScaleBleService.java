/*
 * Stand-in for the scale maker's BLE library (not to be had): the service that connects a BLE
 * scale and talks its protocol. A scale is a device and is not rebuilt here: this keeps the scale
 * and user it was started with, and forgets them on stop.
 */
package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

public class ScaleBleService {

    private static BleScale scale;
    private static BleUser user;

    private ScaleBleService() {
    }

    public static void start(Context context, BleScale bleScale, BleUser bleUser) {
        scale = bleScale;
        user = bleUser;
    }

    public static void stop(Context context) {
        scale = null;
        user = null;
    }

    public static BleScale getScale() {
        return scale;
    }

    public static BleUser getUser() {
        return user;
    }
}
