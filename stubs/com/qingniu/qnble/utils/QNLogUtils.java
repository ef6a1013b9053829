/*
 * Stand-in for the scale maker's BLE library (not to be had): its logger. Every line goes to
 * android.util.Log and to the external listener, when one is set.
 */
package com.qingniu.qnble.utils;

import android.util.Log;

public class QNLogUtils {

    private static final String TAG = "QNBle";

    private QNLogUtils() {
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String... msgs) {
        write(Log.INFO, tag, msgs);
    }

    public static void logAndWrite(String tag, String... msgs) {
        write(Log.INFO, tag, msgs);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void companyLog(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    private static void write(int priority, String tag, String... msgs) {
        String text = String.join("", msgs);
        Log.println(priority, tag, text);
        QNExternalLogListener listener = QNExternalLogManager.getInstance().getQnExternalLogListener();
        if (listener != null) {
            listener.onExternalLog(tag + ": " + text);
        }
    }
}
