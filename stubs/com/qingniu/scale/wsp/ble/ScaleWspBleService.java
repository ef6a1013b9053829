/*
 * Stand-in for the scale maker's BLE library (not to be had): the service that connects a WSP
 * (WiFi and BLE, multi-user) scale. A scale is a device and is not rebuilt here: this keeps the
 * scale and user it was started with and forgets them on stop; a command answers true only while
 * a connection it started is open.
 */
package com.qingniu.scale.wsp.ble;

import android.content.Context;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

import java.util.List;

public class ScaleWspBleService {

    private static BleScale scale;
    private static BleUser user;

    private ScaleWspBleService() {
    }

    public static void start(Context context, BleScale bleScale, BleUser bleUser) {
        scale = bleScale;
        user = bleUser;
    }

    public static void stop(Context context) {
        scale = null;
        user = null;
    }

    public static boolean reset(Context context) {
        return scale != null;
    }

    public static boolean deleteUser(Context context, List<Integer> userIndexes) {
        return scale != null;
    }

    public static BleScale getScale() {
        return scale;
    }

    public static BleUser getUser() {
        return user;
    }
}
