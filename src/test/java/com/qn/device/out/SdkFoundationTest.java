/*
 * Exercises SDK-wide behaviour of QNBleApi under Robolectric: the unit set on the shared config,
 * weight conversion into each unit, the Bluetooth state worked out from adapter, permission and
 * BLE feature, and delivery of state changes to the state listener. The states list collects every
 * QNBLEState the listener hears, in order.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.model.BleScaleConfig;
import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SdkFoundationTest extends ApiTestSupport {

    private final List<QNBLEState> states = new ArrayList<>();

    @Test
    public void theUnitSetOnGetConfigIsTheOneConnectDeviceUses() {
        acceptConfig(model("M100", 100));
        api.setDataListener((QNScaleDataListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QNScaleDataListener.class}, (p, m, a) -> null));
        // The unit is set after getConfig returns, and BleScaleConfig still ends up with UNIT_LB,
        // so connectDevice reads that same config object.
        api.getConfig().setUnit(QNBleApi.QN_UNIT_LB);

        api.connectDevice(new QNBleDevice().initWithModelIdAndMac("M100", "AA:BB:CC:DD:EE:FF"), null, callback);

        assertEquals(0, lastCode());
        assertEquals(BleScaleConfig.UNIT_LB, ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit());
    }

    @Test
    public void sixtyKgInEachUnit() {
        assertEquals("60.0kg", api.convertWeightWithTargetUnit(60, QNBleApi.QN_UNIT_KG));
        // 60 kg gives 132.3 lb, a factor near 2.2046 rounded to one decimal. One kg is two jin, so
        // 60 gives 120.0.
        assertEquals("132.3lb", api.convertWeightWithTargetUnit(60, QNBleApi.QN_UNIT_LB));
        assertEquals("120.0jin", api.convertWeightWithTargetUnit(60, QNBleApi.QN_UNIT_JIN));
    }

    @Test
    public void currentBleStateFollowsAdapterPermissionAndFeature() {
        // Each setting is kept for the next check, so the order shows precedence: denied
        // permission outranks the adapter being off, and a missing BLE feature outranks both.
        assertEquals(QNBLEState.PoweredOn.ordinal(), api.getCurSystemBleState());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(QNBLEState.PoweredOff.ordinal(), api.getCurSystemBleState());
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals(QNBLEState.Unauthiorized.ordinal(), api.getCurSystemBleState());
        noBle();
        assertEquals(QNBLEState.Unsupported.ordinal(), api.getCurSystemBleState());
    }

    @Test
    public void systemAdapterBroadcastsReachTheStateListenerAfterInit() {
        // AsyncTask background work runs on the calling thread, so initSdk's work is done by the
        // time idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        api.initSdk("app", "/no/such/file", callback);
        idle();
        api.setBleStateListener(states::add);
        api.setBleStateListener(null);
        api.setBleStateListener(states::add);

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();

        assertEquals(Arrays.asList(QNBLEState.PoweredOff, QNBLEState.PoweredOn), states);
    }

    @Test
    public void stateListenerHearsUnauthorizedThenUnsupportedAtOnce() {
        // Each setBleStateListener call reports the current state at once: Unauthiorized while
        // scan permission is denied, then Unsupported after the BLE feature is removed.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        api.setBleStateListener(states::add);
        noBle();
        api.setBleStateListener(states::add);

        assertEquals(Arrays.asList(QNBLEState.Unauthiorized, QNBLEState.Unsupported), states);
    }

    private void noBle() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
    }
}
