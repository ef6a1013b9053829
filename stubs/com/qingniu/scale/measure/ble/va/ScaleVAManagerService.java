/*
 * Stand-in for the scale maker's BLE library (not to be had): the manager that connects a VA
 * (user-management) scale. A scale is a device and is not rebuilt here: this keeps the scale and
 * user it was started with and forgets them on stop; a command answers true only while a
 * connection it started is open.
 */
package com.qingniu.scale.measure.ble.va;

import android.content.Context;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

import java.util.List;

public class ScaleVAManagerService {

    private static final ScaleVAManagerService INSTANCE = new ScaleVAManagerService();

    private BleScale scale;
    private BleUser user;

    private ScaleVAManagerService() {
    }

    public static ScaleVAManagerService getInstance(Context context) {
        return INSTANCE;
    }

    public void startConnect(Context context, BleScale bleScale, BleUser bleUser) {
        scale = bleScale;
        user = bleUser;
    }

    public void stopConnect() {
        scale = null;
        user = null;
    }

    public boolean switchUser(BleUser bleUser) {
        if (scale == null) {
            return false;
        }
        user = bleUser;
        return true;
    }

    public boolean deleteUser(List<Integer> userIndexes) {
        return scale != null;
    }

    public boolean identifyWeight(double weight) {
        return scale != null;
    }

    public boolean setFatMeasurementSwitch(boolean isOpen, boolean isDataDisplay) {
        return scale != null;
    }

    public BleScale getScale() {
        return scale;
    }

    public BleUser getUser() {
        return user;
    }
}
