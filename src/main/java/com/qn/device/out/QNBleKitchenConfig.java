package com.qn.device.out;

/**
 * A kitchen scale's settings, as setBleKitchenDeviceConfig takes them.
 */
public class QNBleKitchenConfig {
}
