/*
 * Stand-in for the scale maker's BLE library (not to be had): holds the external log listener.
 */
package com.qingniu.qnble.utils;

public class QNExternalLogManager {

    private static final QNExternalLogManager INSTANCE = new QNExternalLogManager();

    private QNExternalLogListener listener;

    private QNExternalLogManager() {
    }

    public static QNExternalLogManager getInstance() {
        return INSTANCE;
    }

    public QNExternalLogListener getQnExternalLogListener() {
        return listener;
    }

    public void setQnExternalLogListener(QNExternalLogListener listener) {
        this.listener = listener;
    }
}
