/*
 * Sends a WiFi scale's appId, mac and modelId to the server through WeakAsyncTask, so the request
 * runs off the main thread. The result step runs only while the QNBleApi owner is still reachable;
 * it writes the shared static QNBleApi.lastStatus before the callback reads from it.
 */
package com.qn.device.out;

import com.qingniu.qnble.utils.QNLogUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import sdk.core.internal.util.SdkFileRequest;
import sdk.core.internal.util.WeakAsyncTask;

/**
 * Registers a WiFi scale (appId, mac, modelId) with the server. On success the mac joins the
 * registered list and the callback hears OK, else ERROR_REGISTER_DEVICE.
 */
public class WifiRegisterTask extends WeakAsyncTask<QNBleApi, String, Boolean> {

    private final QNResultCallback callback;
    private final List<String> registeredMacs;
    private String mac;

    public WifiRegisterTask(QNBleApi api, QNResultCallback callback, List<String> registeredMacs) {
        super(api);
        this.callback = callback;
        this.registeredMacs = registeredMacs;
    }

    @Override
    protected Boolean doInBackground(QNBleApi owner, String... params) {
        // params must hold appId, mac and modelId in that order; the mac is kept in a field so
        // onPostExecute can add it to the list.
        mac = params[1];
        try {
            SdkFileRequest.request("/device/register", "appId=" + encode(params[0]) + "&mac=" + encode(mac)
                    + "&modelId=" + encode(params[2]));
            // The answer's body is ignored: any HTTP 200 counts as registered, while a non-200
            // code or a connection failure arrives as IOException.
            return true;
        } catch (IOException e) {
            QNLogUtils.logAndWrite("WifiRegisterTask", "注册设备失败:" + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(QNBleApi owner, Boolean success) {
        if (success) {
            registeredMacs.add(mac);
            QNBleApi.lastStatus = CheckStatus.OK;
        } else {
            QNBleApi.lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
        }
        callback.onResult(QNBleApi.lastStatus.getCode(), QNBleApi.lastStatus.getMsg());
    }

    private static String encode(String value) throws IOException {
        // Null becomes an empty value, so a missing modelId is still sent as an empty field rather
        // than failing.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
