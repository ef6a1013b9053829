/*
 * Stand-in for the scale maker's BLE library (not to be had): commands to a new WSP scale
 * (category 132). Such a scale is connected through ScaleWspBleService, so a command answers true
 * only while that service holds an open connection of category 132.
 */
package com.qingniu.scale.wsp.ble;

import android.content.Context;

import java.util.List;

public class ScaleNewWspService {

    private ScaleNewWspService() {
    }

    public static boolean deleteUser(Context context, List<Integer> userIndexes) {
        return ScaleWspBleService.getScale() != null && ScaleWspBleService.getScale().getScaleCategory() == 132;
    }
}
