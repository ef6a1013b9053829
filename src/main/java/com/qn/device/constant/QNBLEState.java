package com.qn.device.constant;

/**
 * System Bluetooth state. Callers receive the ordinal, so the order stays as it is.
 */
public enum QNBLEState {
    Unknown,
    Unsupported,
    Unauthiorized,
    PoweredOn,
    PoweredOff
}
