package com.qn.device.out;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.heightscale.ble.HeightScaleBleService;
import com.qingniu.qnble.utils.QNExternalLogManager;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.ble.ScaleFoodietManager;
import com.qingniu.scale.measure.ble.va.ScaleVAManagerService;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.wsp.ble.ScaleWspBleService;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import sdk.core.internal.util.FileDataHolder;
import sdk.core.internal.util.FileDataParser;

/**
 * Each test starts from a new SDK on a phone with BLE, the adapter on and the permissions given.
 * The SDK's singletons and the stand-ins' state outlive a test in Robolectric's sandbox, so they
 * are reset here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestSupport {

    protected Application app;
    protected QNBleApi api;
    /** The codes the callback heard, in order. */
    protected final List<Integer> codes = new ArrayList<>();
    protected final QNResultCallback callback = (code, msg) -> codes.add(code);

    @Before
    public void resetSdk() throws Exception {
        setStatic(Class.forName("com.qn.device.out.QNBleApi$InstanceHolder"), "instance", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        QNBleApi.sdkReady = false;
        QNBleApi.lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
        FileDataHolder.setFileData(new FileData());
        QNExternalLogManager.getInstance().setQnExternalLogListener(null);
        ScaleConfigManager.getInstance().setScaleConfig(null);
        ScaleBleService.stop(null);
        ScaleBroadcastService.stop(null);
        HeightScaleBleService.stop(null);
        ScaleWspBleService.stop(null);
        ScaleVAManagerService.getInstance(null).stopConnect();
        ScaleFoodietManager.getInstance(null).stopConnect();

        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        api = QNBleApi.getInstance(app);
    }

    /**
     * What an accepted config file leaves behind: sdkReady, and these models, each a JSON object
     * as the file lists it.
     */
    protected static void acceptConfig(String... models) {
        FileDataHolder.setFileData(FileDataParser.parse("{\"appId\":\"test-app\",\"supportPhysiqueCalculation\":true,"
                + "\"models\":[" + String.join(",", models) + "]}"));
        QNBleApi.sdkReady = true;
    }

    /** A listed model of this type and id, with the given extra attributes ("\"supportWifi\":true"). */
    protected static String model(String modelId, int type, String... attributes) {
        StringBuilder json = new StringBuilder("{\"modelId\":\"" + modelId + "\",\"deviceType\":" + type + ",\"scaleCategory\":" + type);
        for (String attribute : attributes) {
            json.append(',').append(attribute);
        }
        return json.append('}').toString();
    }

    /** A scale's advertisement: manufacturer data under 0xFFFF, the type byte, then the model id. */
    protected static byte[] advertisement(int type, String modelId) {
        byte[] id = modelId.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[id.length + 5];
        record[0] = (byte) (id.length + 4);
        record[1] = (byte) 0xFF;
        record[2] = (byte) 0xFF;
        record[3] = (byte) 0xFF;
        record[4] = (byte) type;
        System.arraycopy(id, 0, record, 5, id.length);
        return record;
    }

    protected int lastCode() {
        return codes.get(codes.size() - 1);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
