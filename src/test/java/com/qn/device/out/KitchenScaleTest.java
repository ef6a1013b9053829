/*
 * Tests the kitchen scale path: a type-123 device is built from an advertisement and connected
 * with connectBleKitchenDevice, and then broadcasts for its MAC become kitchen listener calls
 * while those for another address are dropped. The connected scale is read back through
 * ScaleFoodietManager, which disconnectDevice clears at once while the answer comes 200 ms later.
 * It also covers the refusal codes of connect, the handoff of the kitchen config, and
 * disconnecting an ordinary scale by MAC.
 */
package com.qn.device.out;

import static android.os.Looper.getMainLooper;
import static com.qn.device.constant.CheckStatus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.ble.ScaleFoodietManager;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KitchenScaleTest extends ApiTestSupport {

    private static final String MAC = "AA:BB:CC:DD:EE:11", BLE = "com.qingniu.ble.", SC = "com.qingniu.scale.constant.";
    private final List<String> heard = new ArrayList<>();
    private QNBleKitchenDevice device;

    private final QNBleKitchenDataListener listener = (QNBleKitchenDataListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{QNBleKitchenDataListener.class}, (p, m, a) -> heard.add(m.getName() + " " + a[1]));

    @Before
    public void kitchenScale() {
        // m100 is listed too, so the last test can connect an ordinary scale.
        acceptConfig(model("k123", 123), model("m100", 100));
        device = api.buildKitchenDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), -50,
                advertisement(123, "k123"), callback);
    }

    private void send(String action, String mac, String extra, Object value) {
        Intent intent = new Intent(action).putExtra(BLE + "EXTRA_DEVICE_ADDRESS", mac);
        // An Integer is put as int and anything else is cast to double, so only Integer or Double
        // values may be passed.
        if (value instanceof Integer) intent.putExtra(extra, (int) value);
        else intent.putExtra(extra, (double) value);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        idle();
    }

    private void connect() {
        api.setKitchenDataListener(listener);
        api.connectBleKitchenDevice(device, callback);
        assertEquals(OK.getCode(), lastCode());
    }

    @Test
    public void aConnectedKitchenScaleReportsItsWeightStateAndErrors() {
        connect();
        assertEquals(MAC, ScaleFoodietManager.getInstance(app).getScale().getMac());
        // A device built from a type-123 advertisement is held with category 101.
        assertEquals(101, ScaleFoodietManager.getInstance(app).getScale().getScaleCategory());
        // "other" goes first and must be dropped, so heard gets one entry for each event sent for
        // MAC.
        for (String mac : new String[]{"other", MAC}) {
            send(SC + "BROADCAST_GET_FOOD_SCALE_DATA", mac, SC + "EXTRA_FOOD_SCALE_DATA", 123.5);
            send(BLE + "BROADCAST_CONNECTION_STATE", mac, BLE + "EXTRA_CONNECTION_STATE", 2);
            send(BLE + "BROADCAST_ERROR", mac, BLE + "EXTRA_ERROR_CODE", 7);
        }
        assertEquals(Arrays.asList("onGetBleKitchenWeight 123.5", "onBleKitchenConnectState 2", "onBleKitchenError 7"), heard);
    }

    @Test
    public void connectBleKitchenDeviceRefusesWithoutSdkMacOrListener() {
        // The first expected OK comes from building in @Before; then come no listener → MISS, an
        // empty device → ILLEGAL, and no listener again → MISS; with sdkReady cleared and no
        // listener, the result is NOT_INIT, so the SDK check runs before the listener check.
        api.connectBleKitchenDevice(device, callback);
        api.setKitchenDataListener(listener);
        api.connectBleKitchenDevice(new QNBleKitchenDevice(), callback);
        api.setKitchenDataListener(null);
        api.connectBleKitchenDevice(device, callback);
        QNBleApi.sdkReady = false;
        api.connectBleKitchenDevice(device, callback);
        assertEquals(Arrays.asList(OK.getCode(), ERROR_MISS_DATA_LISTENER.getCode(),
                ERROR_ILLEGAL_ARGUMENT.getCode(), ERROR_MISS_DATA_LISTENER.getCode(),
                ERROR_NOT_INIT_SDK.getCode()), codes);
        // No refused connect leaves a scale in the manager.
        assertNull(ScaleFoodietManager.getInstance(app).getScale());
    }

    @Test
    public void theKitchenConfigSetIsTheOneTheManagerHolds() {
        QNBleKitchenConfig config = new QNBleKitchenConfig();
        api.setBleKitchenDeviceConfig(config);
        // The manager holds the very instance that was passed in.
        assertSame(config, KitchenConfigManager.getInstance().getConfig());
    }

    @Test
    public void disconnectStopsTheKitchenServiceAndAnswersAfter200ms() {
        connect();
        codes.clear();
        api.disconnectDevice(MAC, callback);
        // The scale is cleared at once, while OK arrives only when 200 ms of main-looper time has
        // passed.
        assertNull(ScaleFoodietManager.getInstance(app).getScale());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(199));
        assertEquals(0, codes.size());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList(OK.getCode()), codes);
        api.setDataListener((QNScaleDataListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QNScaleDataListener.class}, (p, m, a) -> null));
        api.connectDevice(api.buildFlutterDevice("m100", "AA:BB:CC:DD:EE:22"), null, callback);
        // disconnectDevice by MAC also stops an ordinary scale connected through connectDevice.
        api.disconnectDevice("AA:BB:CC:DD:EE:22", callback);
        assertNull(ScaleBleService.getScale());
    }
}
