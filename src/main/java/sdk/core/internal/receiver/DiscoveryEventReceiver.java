/*
 * Builds a QNBleDevice from each scan-result broadcast and forwards it, along with scan start,
 * stop and failure, to the listener. Every listener call is posted to the handler given at
 * construction, so it runs on that handler's thread rather than inside onReceive. stopScan asks
 * BleScanService to stop the scan under QNBleApi.SCAN_ID, using the constructor's context.
 */
package sdk.core.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanResult;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleDevice;

/**
 * Turns the scan broadcasts into QNBleDeviceDiscoveryListener calls, posted on the SDK's handler.
 * A found device is reported only when it is a supported scale.
 */
public class DiscoveryEventReceiver extends BroadcastReceiver {

    private final QNBleDeviceDiscoveryListener listener;
    private final Handler handler;
    private final Context context;

    public DiscoveryEventReceiver(QNBleDeviceDiscoveryListener listener, Handler handler, Context context) {
        this.listener = listener;
        this.handler = handler;
        this.context = context;
    }

    public void stopScan() {
        BleScanService.stopScan(context, QNBleApi.SCAN_ID);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "action_device_appear":
                ScanResult result = intent.getParcelableExtra("com.qingniu.scale.constant.EXTRA_SCAN_RESULT");
                // initWithScanData needs the raw advertisement bytes, so a result with no parcel
                // or no scan record is dropped before a device is built.
                if (result == null || result.getScanRecord() == null) {
                    return;
                }
                QNBleDevice device = new QNBleDevice().initWithScanData(result.getDevice(), result.getRssi(),
                        result.getScanRecord().getBytes());
                // When initWithScanData returns null, the listener hears nothing of this result.
                if (device != null) {
                    handler.post(() -> listener.onDeviceDiscover(device));
                }
                break;
            case "action_start_scan":
                handler.post(listener::onStartScan);
                break;
            case "action_stop_scan":
                handler.post(listener::onStopScan);
                break;
            case "action_scan_fail":
                // A missing code reads as 0 and is still reported.
                int code = intent.getIntExtra("com.qingniu.scale.constant.EXTRA_SCAN_FAIL_CODE", 0);
                handler.post(() -> listener.onScanFail(code));
                break;
        }
    }
}
