package com.qn.device.listener;

/**
 * Receives every log line of the SDK.
 */
public interface QNLogListener {
    void onLog(String log);
}
