package com.qn.device.listener;

/**
 * Given by an app that drives the scale's protocol itself (buildProtocolHandler).
 */
public interface QNBleProtocolDelegate {
}
