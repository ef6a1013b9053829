/*
 * Tests scanning through the shadow Bluetooth LE scanner and advertiser: scan results are queued
 * on the shadow, discovery is started, and the listener's record of found devices and start, stop
 * and fail events is compared with what is expected. Only a result whose advertisement names a
 * model from the accepted config is reported. It also checks the order in which a start is
 * refused, and that enhanced broadcast advertising lasts exactly as long as discovery.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class DiscoveryTest extends ApiTestSupport {

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final List<QNBleDevice> found = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();
    /**
     * Found devices and scan events are kept apart, so that one test can assert both the devices
     * reported and the event order.
     */
    private final QNBleDeviceDiscoveryListener listener = new QNBleDeviceDiscoveryListener() {
        @Override
        public void onDeviceDiscover(QNBleDevice device) {
            found.add(device);
        }

        @Override
        public void onStartScan() {
            heard.add("start");
        }

        @Override
        public void onStopScan() {
            heard.add("stop");
        }

        @Override
        public void onScanFail(int code) {
            heard.add("fail " + code);
        }
    };

    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(adapter.getBluetoothLeScanner());
    }

    private void addResult(String mac, byte[] record) {
        // Signal -50 and timestamp 0; results must be queued before discovery starts, so that the
        // scan sees them.
        scanner().addScanResult(new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(record), -50, 0));
    }

    @Test
    public void discoveryReportsListedScalesOnlyAndStops() {
        acceptConfig(model("M1", 100));
        // A listed model, an unlisted id, and a record of raw bytes not built by advertisement();
        // only the first may be reported.
        addResult("AA:BB:CC:DD:EE:01", advertisement(100, "M1"));
        addResult("AA:BB:CC:DD:EE:02", advertisement(100, "ZZ"));
        addResult("AA:BB:CC:DD:EE:03", new byte[]{2, 1, 6});
        api.setBleDeviceDiscoveryListener(listener);

        api.startBleDeviceDiscovery(callback);
        idle();

        assertEquals(CheckStatus.OK.getCode(), lastCode());
        // Exactly one scan is open while discovery runs.
        assertEquals(1, scanner().getActiveScans().size());
        assertEquals(List.of("start"), heard);
        assertEquals(1, found.size());
        assertEquals("AA:BB:CC:DD:EE:01", found.get(0).getMac());
        assertEquals("M1", found.get(0).getModeId());
        assertEquals(100, found.get(0).getDeviceType());

        api.stopBleDeviceDiscovery(callback);
        idle();

        // Stopping closes the scan and adds "stop" after "start".
        assertTrue(scanner().getActiveScans().isEmpty());
        assertEquals(List.of("start", "stop"), heard);
    }

    @Test
    public void stopWithABroadcastScaleConnectedTellsTheListenerEvenWithoutACallback() {
        acceptConfig(model("B1", 120));
        api.setBleDeviceDiscoveryListener(listener);
        // This listener ignores every call; connectDevice needs a data listener to be set.
        api.setDataListener((QNScaleDataListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QNScaleDataListener.class}, (p, m, a) -> null));
        // A type-120 scale goes to the broadcast service, connected with a null user.
        api.connectDevice(api.buildFlutterDevice("B1", "AA:BB:CC:DD:EE:04"), null, callback);

        // With a null callback, and no scan ever started, the discovery listener still hears
        // "stop".
        api.stopBleDeviceDiscovery(null);

        assertEquals(List.of("stop"), heard);
    }

    @Test
    public void startIsRefusedInTheOrderTheChecksRun() {
        // Target SDK 30, fine location denied and Bluetooth off; each later step lifts one cause,
        // so each code shows the next check in the order.
        app.getApplicationInfo().targetSdkVersion = 30;
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(adapter).setEnabled(false);

        api.startBleDeviceDiscovery(callback);
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), lastCode());
        acceptConfig(model("M1", 100));
        api.startBleDeviceDiscovery(callback);
        assertEquals(CheckStatus.ERROR_MISS_DISCOVERY_LISTENER.getCode(), lastCode());
        api.setBleDeviceDiscoveryListener(listener);
        api.startBleDeviceDiscovery(callback);
        assertEquals(CheckStatus.ERROR_BLUETOOTH_CLOSED.getCode(), lastCode());
        shadowOf(adapter).setEnabled(true);
        api.startBleDeviceDiscovery(callback);
        assertEquals(CheckStatus.ERROR_LOCATION_PERMISSION.getCode(), lastCode());
        // None of the refused starts opened a scan.
        assertTrue(scanner().getActiveScans().isEmpty());
    }

    @Test
    public void enhancedBroadcastRunsWhileDiscoveryDoes() {
        acceptConfig(model("M1", 100));
        // Set on the config object that api holds, before discovery starts.
        api.getConfig().setEnhanceBleBroadcast(true);
        api.setBleDeviceDiscoveryListener(listener);
        ShadowBluetoothLeAdvertiser advertiser = shadowOf(adapter.getBluetoothLeAdvertiser());

        api.startBleDeviceDiscovery(callback);
        // One advertisement runs during the scan, and stopping removes it.
        assertEquals(1, advertiser.getAdvertisementRequestCount());

        api.stopBleDeviceDiscovery(callback);
        assertEquals(0, advertiser.getAdvertisementRequestCount());
    }
}
