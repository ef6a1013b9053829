/*
 * Stand-in for the scale maker's BLE library (not to be had): receives the library's log lines.
 */
package com.qingniu.qnble.utils;

public interface QNExternalLogListener {
    int maxFileSave();

    void onExternalLog(String text);
}
