/*
 * Runs connect, disconnect and measurement through api end to end: devices are built from a model
 * list and connected for a fixed user, and then local broadcasts carrying a device address are
 * sent to see which listener calls each one produces. The @Before step makes AsyncTask work run
 * inline, calls initSdk, accepts seven models and registers a recording data listener. recorder()
 * logs each call by method name and keeps the call's last argument in the shared field value,
 * which tests then inspect. Depending on the model, the scale ends up in ScaleBleService,
 * ScaleBroadcastService or HeightScaleBleService, each read through its static getters.
 */
package com.qn.device.out;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.heightscale.ble.HeightScaleBleService;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleScaleData;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import sdk.core.internal.util.FileDataHolder;

public class ConnectAndMeasureTest extends ApiTestSupport {

    private static final String MAC = "mac-1", OTHER = "mac-2";
    /**
     * Prefixes for the action and extra names of the broadcasts sent below.
     */
    private static final String BLE = "com.qingniu.ble.", SC = "com.qingniu.scale.constant.";
    private static final int OK = CheckStatus.OK.getCode(), ILLEGAL = CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(),
            MISS = CheckStatus.ERROR_MISS_DATA_LISTENER.getCode();

    /**
     * heard logs data-listener calls and connection logs connection-listener calls, in the order
     * they arrive.
     */
    private final List<String> heard = new ArrayList<>(), connection = new ArrayList<>();
    /**
     * Last argument of the most recent call to any recorder proxy, overwritten on each call.
     */
    private Object value;
    private QNUser user;
    /**
     * January 1 of the year thirty years before the current one, so the user is 30 on any day the
     * test runs, and the expected BMI and fat values stay fixed.
     */
    private final Date birthday = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR) - 30, 0, 1).getTime();

    @Before
    public void connectable() {
        // Runs AsyncTask work inline on the calling thread, so the background part of initSdk is
        // done before the next step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The path does not exist; the models come from acceptConfig below.
        api.initSdk("test-app", "no-such-file", callback);
        idle();
        acceptConfig(model("m100", 100, "\"defaultAlgorithm\":4"), model("wifi", 100, "\"supportWifi\":true"),
                model("b120", 120), model("b121", 120, "\"lockFat\":true"), model("one", 100, "\"oneToOne\":true"),
                model("h160", 160), model("c127", 100, "\"scaleCategory\":127"));
        api.setDataListener(recorder(QNScaleDataListener.class, heard));
        // Short overload: height 175 and the birthday above, with the other user fields left to
        // that overload.
        user = api.buildUser("u1", 175, "male", birthday, callback);
    }

    /**
     * Creates a dynamic proxy for a listener interface that records each call and returns null, so
     * it fits only methods whose return type is void or an object; each recorded method must take
     * at least one argument, because the proxy passes a null array for a no-argument call.
     */
    private <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            value = a[a.length - 1];
            // Numbers are appended, e.g. "onGetElectric 80", while object arguments such as
            // devices or data are checked through value.
            calls.add(m.getName() + (value instanceof Number ? " " + value : ""));
            return null;
        }));
    }

    /**
     * Fails at once unless the connect reports OK, so later checks start from a working
     * connection.
     */
    private QNBleDevice connect(String modelId, String mac) {
        QNBleDevice device = api.buildFlutterDevice(modelId, mac);
        api.connectDevice(device, user, callback);
        assertEquals(OK, lastCode());
        return device;
    }

    private static Intent event(String action, String mac) {
        // The address extra is what separates events for the connected MAC from events for OTHER.
        return new Intent(action).putExtra(BLE + "EXTRA_DEVICE_ADDRESS", mac);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // idle() lets the broadcast be handled before the test asserts on what was heard.
        idle();
    }

    /**
     * 70 kg for the 175 cm user gives a BMI of 70 / 1.75² = 22.86, which rounds to the 22.9
     * checked below.
     */
    private static BleScaleData kg70() {
        BleScaleData data = new BleScaleData();
        data.setWeight(70);
        return data;
    }

    /**
     * A delta of 0 requires the values exactly as rounded to one decimal.
     */
    private static void assertBmiAndFat(QNScaleData data) {
        assertEquals(70, data.getWeight(), 0);
        assertEquals(22.9, data.getBmi(), 0);
        assertEquals(18.1, data.getBodyFatRate(), 0);
    }

    private static void assertScale(BleScale scale, String mac, int category, int algorithm) {
        assertEquals(mac, scale.getMac());
        assertEquals(category, scale.getScaleCategory());
        assertEquals(algorithm, scale.getAlgorithm());
    }

    @Test
    public void connectDeviceStartsTheServiceOfEachKindWithItsScaleAndUser() {
        connect("m100", MAC);
        // Category 100 comes from the type, and algorithm 4 comes from defaultAlgorithm.
        assertScale(ScaleBleService.getScale(), MAC, 100, 4);
        assertEquals(175, ScaleBleService.getUser().getHeight());
        connect("wifi", "wifi");
        // Listed as type 100, but supportWifi gives category 130 and algorithm 0.
        assertScale(ScaleBleService.getScale(), "wifi", 130, 0);
        connect("c127", "c127");
        // scaleCategory 127 gives algorithm 7, and the user handed to the service carries the same
        // 7.
        assertScale(ScaleBleService.getScale(), "c127", 127, 7);
        assertEquals(7, ScaleBleService.getUser().getAlgorithm());
        for (String id : new String[]{"b120", "b121", "one"}) {
            connect(id, id);
            // These go to the broadcast service: b120 → 120; b121 → 121 because of lockFat, though
            // it is listed as 120; one → 124 because of oneToOne, though it is listed as 100.
            assertScale(ScaleBroadcastService.getScale(), id, id.equals("one") ? 124 : Integer.parseInt(id.substring(1)), 0);
        }
        connect("h160", "h160");
        // A type-160 model goes to the height scale service with category 100.
        assertScale(HeightScaleBleService.getScale(), "h160", 100, 0);
    }

    @Test
    public void connectDeviceRefusesABadShapeGoalOrNoListenerAndBuildsADefaultUser() {
        QNBleDevice device = api.buildFlutterDevice("m100", MAC);
        // Level 0 with SHAPE_SLIM and GOAL_NONE is refused here as in buildUser, and no service
        // gets a scale.
        api.connectDevice(device, new QNUser().build("u2", 175, "male", birthday, 0, UserShape.SHAPE_SLIM,
                UserGoal.GOAL_NONE, 0, 0, 0, null), callback);
        assertEquals(CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE.getCode(), lastCode());
        assertNull(ScaleBleService.getScale());
        // A null user is replaced by a default one, whose height of 170 is what the service
        // receives.
        api.connectDevice(device, null, callback);
        assertEquals(OK, lastCode());
        assertEquals(170, ScaleBleService.getUser().getHeight());
        // Without a data listener, connecting fails with ERROR_MISS_DATA_LISTENER even with a
        // valid user.
        api.setDataListener(null);
        api.connectDevice(device, user, callback);
        assertEquals(MISS, lastCode());
    }

    @Test
    public void connectionEventsOfTheConnectedMacReachTheConnectionListener() {
        api.setBleConnectionChangeListener(recorder(QNBleConnectionChangeListener.class, connection));
        QNBleDevice device = connect("m100", MAC);
        // The events for OTHER come first and must all be dropped, so the expected list holds one
        // entry for each event sent for MAC.
        for (String mac : new String[]{OTHER, MAC}) {
            for (int state = 1; state <= 4; state++) {
                // States 1 to 4 arrive, in order, as onConnecting, onConnected, onDisconnecting
                // and onDisconnected.
                send(event(BLE + "BROADCAST_CONNECTION_STATE", mac).putExtra(BLE + "EXTRA_CONNECTION_STATE", state));
            }
            send(event(BLE + "BROADCAST_ERROR", mac).putExtra(BLE + "EXTRA_ERROR_CODE", 5));
            for (String action : new String[]{"BROADCAST_SERVICES_DISCOVERED", "BROADCAST_ON_START_INTERACTING", "DEVICE_READY", "BROADCAST_CONNECT_OUTTIME"}) {
                send(event(BLE + action, mac));
            }
        }
        assertEquals(Arrays.asList("onConnecting", "onConnected", "onDisconnecting", "onDisconnected", "onConnectError 5",
                "onServiceSearchComplete", "onStartInteracting", "onDeviceReady", "onConnectTimeout"), connection);
        // The device passed last to the listener is the same object that connect built.
        assertSame(device, value);
    }

    @Test
    public void eachDataActionOfTheConnectedMacReachesTheDataListener() {
        connect("m100", MAC);
        heard.clear();
        // A listener registered after the connect still receives its events.
        api.setDataListener(recorder(QNScaleDataListener.class, heard));
        send(event(SC + "BROADCAST_GET_REAL_TIME_WEIGHT", OTHER).putExtra(SC + "EXTRA_REAL_TIME_WEIGHT", 69.5));
        send(event(SC + "BROADCAST_GET_REAL_TIME_WEIGHT", MAC).putExtra(SC + "EXTRA_REAL_TIME_WEIGHT", 69.5));
        send(event(SC + "BROADCAST_GET_BATTERY_DATA", MAC).putExtra(SC + "EXTRA_BATTERY_DATA", 80));
        // A connection-state event also reaches the data listener, as onScaleStateChange 2.
        send(event(BLE + "BROADCAST_CONNECTION_STATE", MAC).putExtra(BLE + "EXTRA_CONNECTION_STATE", 2));
        send(event("com.qingniu.heightscale.ACTION_MEASURE_HEIGHT_FAIL", MAC));
        // A record that holds only a weight comes back as a QNScaleData with BMI and fat worked
        // out for the connected user.
        send(event(SC + "BROADCAST_GET_REAL_TIME_DATA", MAC).putExtra(SC + "EXTRA_REAL_TIME_DATA", kg70()));
        assertBmiAndFat((QNScaleData) value);
        // Stored records arrive as a list of QNScaleStoreData, and each one gives the same
        // computed values.
        send(event(SC + "BROADCAST_GET_STORE_DATA", MAC).putParcelableArrayListExtra(SC + "EXTRA_STORE_DATA", new ArrayList<>(Arrays.asList(kg70()))));
        List<?> stored = (List<?>) value;
        assertEquals(1, stored.size());
        assertBmiAndFat(((QNScaleStoreData) stored.get(0)).generateScaleData());
        assertEquals(Arrays.asList("onGetUnsteadyWeight 69.5", "onGetElectric 80", "onScaleStateChange 2",
                "onMeasureHeightFail", "onGetScaleData", "onGetStoredScale"), heard);
    }

    @Test
    public void disconnectDeviceStopsTheConnectedServiceAndAnswersAfter200ms() {
        // With nothing connected, disconnecting still reports OK.
        api.disconnectDevice(MAC, callback);
        assertEquals(OK, lastCode());
        QNBleDevice device = connect("b120", MAC);
        // A MAC that is not connected is refused, and the service keeps its scale.
        api.disconnectDevice(OTHER, callback);
        assertEquals(ILLEGAL, lastCode());
        assertNotNull(ScaleBroadcastService.getScale());
        codes.clear();
        api.disconnectDevice(device, callback);
        assertNull(ScaleBroadcastService.getScale());
        // The service stops at once, but the callback is delayed by main-looper time: nothing
        // after 199 ms, and OK at 200 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(199));
        assertEquals(0, codes.size());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList(OK), codes);
        connect("h160", MAC);
        api.disconnectDevice(MAC, callback);
        assertNull(HeightScaleBleService.getScale());
        // Lets the pending 200 ms answer run before the next connect.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        connect("m100", MAC);
        api.disconnectDevice(MAC, callback);
        assertNull(ScaleBleService.getScale());
    }

    @Test
    public void physiqueCalculationOnlyWhenTheConfigAllowsIt() {
        // An empty FileData, with no permission for physique calculation, makes the call return
        // null; after acceptConfig, the same call gives the 70 kg values.
        FileDataHolder.setFileData(new FileData());
        assertNull(api.physiqueCalculation(user, QNAreaType.AreaTypeAsia.getCode(), 70, new Date()));
        acceptConfig();
        assertBmiAndFat(api.physiqueCalculation(user, QNAreaType.AreaTypeAsia.getCode(), 70, new Date()));
    }

    @Test
    public void generateScaleDataGivesNullForAnyHmac() {
        // Null for this set of arguments, which includes a listed model id.
        assertNull(api.generateScaleData(user, "m100", 70, 500, 400, 70, "{\"weight\":70}", new Date()));
    }

    @Test
    public void buildProtocolHandlerNeedsDeviceUserDelegateAndListener() {
        QNBleDevice device = api.buildFlutterDevice("m100", MAC);
        // An anonymous delegate with no overrides is enough.
        QNBleProtocolDelegate delegate = new QNBleProtocolDelegate() { };
        assertNotNull(api.buildProtocolHandler(device, user, delegate, callback));
        assertEquals(OK, lastCode());
        codes.clear();
        // A null device, user or delegate each gives ILLEGAL; with all of them present but no data
        // listener, the result is MISS.
        assertNull(api.buildProtocolHandler(null, user, delegate, callback));
        assertNull(api.buildProtocolHandler(device, null, delegate, callback));
        assertNull(api.buildProtocolHandler(device, user, null, callback));
        api.setDataListener(null);
        assertNull(api.buildProtocolHandler(device, user, delegate, callback));
        assertEquals(Arrays.asList(ILLEGAL, ILLEGAL, ILLEGAL, MISS), codes);
    }
}
