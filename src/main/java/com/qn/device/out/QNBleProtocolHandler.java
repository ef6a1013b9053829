package com.qn.device.out;

import android.content.Context;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;
import com.qn.device.listener.QNBleProtocolDelegate;

/**
 * What an app needs to drive the scale's protocol itself: the scale, user, device and delegate it
 * was built with. The protocol itself is the maker's and is not here.
 */
public class QNBleProtocolHandler {

    private final BleScale scale;
    private final BleUser user;
    private final QNBleDevice device;
    private final QNBleProtocolDelegate delegate;
    private final Context context;

    public QNBleProtocolHandler(BleScale scale, BleUser user, QNBleDevice device, QNBleProtocolDelegate delegate, Context context) {
        this.scale = scale;
        this.user = user;
        this.device = device;
        this.delegate = delegate;
        this.context = context;
    }
}
