/*
 * Drives the user-managing calls of QNBleApi (WSP, VA and user-scale connects, WiFi setup, device
 * registration and per-user commands) and checks what reaches the library's BLE services and the
 * app's listeners. Before each test initSdk runs and acceptConfig supplies seven model configs
 * whose flags choose the code path. Calls go through expect, which clears the shared codes, runs
 * the call, idles and demands exactly one callback code. send fakes the library's local
 * broadcasts, and listen builds listener proxies that record each call into heard as its method
 * name and arguments.
 */
package com.qn.device.out;

import static com.qn.device.constant.CheckStatus.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.cloud.StandInCloudServer;
import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.ble.va.ScaleVAManagerService;
import com.qingniu.scale.model.VaCustomConfig;
import com.qingniu.scale.wsp.ble.ScaleWspBleService;
import com.qingniu.scale.wsp.model.recieve.*;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class UserScaleTest extends ApiTestSupport {

    /**
     * Every device is built with MAC; OTHER appears only in broadcasts that must be ignored. KEY
     * has 16 characters, and the 15 left after dropping one are refused.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01", OTHER = "AA:BB:CC:DD:EE:02", KEY = "0123456789abcdef";
    /**
     * Prefix that send puts before short action and extra names.
     */
    private static final String S = "com.qingniu.scale.constant.";
    private final List<String> heard = new ArrayList<>();

    @Before
    public void init() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        api.initSdk("test-app", "no-file", callback);
        // wsp has category 131 and WiFi, va is a VA scale of category 128, new has category 132,
        // wifi supports WiFi, bow supports bow, and odd and plain add no flag.
        acceptConfig(model("wsp", 140, "\"scaleCategory\":131", "\"supportWifi\":true"), model("odd", 140), model("va", 140, "\"vaScale\":true", "\"scaleCategory\":128"),
                model("new", 140, "\"scaleCategory\":132"), model("wifi", 100, "\"supportWifi\":true"), model("plain", 100),
                model("bow", 140, "\"supportBow\":true"));
    }

    @Test
    public void connectWspDeviceStartsTheWspServiceWithWiFiAndOta() {
        api.setDataListener(listen(QNWspScaleDataListener.class));
        api.setQNBleOTAListener(listen(QNBleOTAListener.class));
        // Index 0 with registration on stands for a user not yet on the scale; the service is
        // expected to receive index -1 for it.
        QNWspConfig config = wsp(user(0, 1));
        config.setRegist(true);
        QNBleOTAConfig ota = new QNBleOTAConfig();
        ota.setOTAVer(7);
        config.setOtaConfig(ota);

        // The started scale carries 131 from the model config, the WiFi name and data URL from the
        // WSP config, and the OTA version from the OTA config.
        expect(OK, () -> api.connectWspDevice(device("wsp"), config, callback));

        com.qingniu.scale.model.BleScale scale = ScaleWspBleService.getScale();
        assertEquals(131, scale.getScaleCategory());
        assertEquals("home", scale.getWspWiFIInfo().getWifiName());
        assertEquals("http://localhost/data", scale.getWspWiFIInfo().getServerUrl());
        assertEquals(7, scale.getWspOTAInfo().getOTAVer());
        assertEquals(-1, ScaleWspBleService.getUser().getUserIndex());
        // closeMeasureFat was never set, so body-fat measuring stays on.
        assertFalse(ScaleWspBleService.getUser().isCloseMeasureBodyFat());
    }

    @Test
    public void connectWspDeviceRefusals() {
        api.setDataListener(listen(QNWspScaleDataListener.class));
        // Each step clears the previous fault and adds one new one, so every expect sees exactly
        // one reason to refuse.
        QNWspConfig config = wsp(user(1, 1));
        config.setOtaConfig(new QNBleOTAConfig());
        Runnable connect = () -> api.connectWspDevice(device("wsp"), config, callback);
        // An OTA config with no OTA listener is refused with ERROR_MISS_DATA_LISTENER even though
        // the data listener is set.
        expect(ERROR_MISS_DATA_LISTENER, connect);
        config.setOtaConfig(null);
        expect(ERROR_DEVICE_TYPE, () -> api.connectWspDevice(device("wifi"), config, callback));
        config.setRegist(true);
        config.setChange(true);
        // Registering and changing at once is an illegal argument.
        expect(ERROR_ILLEGAL_ARGUMENT, connect);
        config.setChange(false);
        config.setCurUser(user(1, 0));
        // With registration on, a secret of 0 gives ERROR_WSP_USER_SECRET.
        expect(ERROR_WSP_USER_SECRET, connect);
        config.setRegist(false);
        config.setCurUser(user(9, 1));
        expect(ERROR_WSP_USER_INDEX, connect);
        config.setCurUser(user(1, 1));
        config.setEncryption(KEY.substring(1));
        expect(ERROR_ILLEGAL_ARGUMENT, connect);
        config.setEncryption(KEY);
        config.setLongitude("181");
        config.setLatitude("30");
        // Longitude 181 lies outside the range checked in InternalRulesTest.
        expect(ERROR_ILLEGAL_ARGUMENT, () -> api.connectWspDevice(device("bow"), config, callback));
        // None of the refused calls started the WSP service.
        assertNull(ScaleWspBleService.getScale());
    }

    @Test
    public void connectUserScaleDeviceStartsVaOrWspAndQueuesDeletions() {
        api.setDataListener(listen(QNUserScaleDataListener.class));
        QNUserScaleConfig config = userScale("va", user(1, 1));
        // Users 1 and 3 are listed as on the scale.
        config.setUserlist(asList(user(1, 1), user(3, 1)));
        config.setCloseMeasureFat(true);
        config.setLongTimeValid(true);
        expect(OK, () -> api.connectUserScaleDevice(device("va"), config, callback));

        VaCustomConfig va = ScaleVAManagerService.getInstance(app).getUser().getVaCustomConfig();
        // closeMeasureFat and longTimeValid reach the VA service as isCloseMeasureFat and
        // isEffectDurable.
        assertTrue(va.isCloseMeasureFat() && va.isEffectDurable());
        assertEquals(128, ScaleVAManagerService.getInstance(app).getScale().getScaleCategory());
        assertNull(ScaleWspBleService.getScale());
        // Every slot from 2 to 8 except the listed 3 is queued for deletion, in ascending order;
        // slot 1 is the current user.
        assertEquals(asList(2, 4, 5, 6, 7, 8), WspUserDeleteConfig.getInstance().getDeleteUser().stream()
                .map(v -> v.getUserIndex()).collect(Collectors.toList()));

        // The same connect with category 132 and no vaScale flag starts the WSP service instead.
        userScale("new", user(1, 1));
        assertEquals(132, ScaleWspBleService.getScale().getScaleCategory());
    }

    @Test
    public void scaleResultsOfTheConnectedMacReachTheWspListener() {
        api.setDataListener(listen(QNWspScaleDataListener.class));
        QNUser user = user(0, 1);
        QNWspConfig config = wsp(user);
        config.setRegist(true);
        api.connectWspDevice(device("wsp"), config, callback);

        // Broadcasts carrying OTHER must add nothing to heard.
        send("GET_USER_REGISTER_DATA", OTHER, "USER_REGISTER_DATA", new UserRegisterResult(true, 5));
        send("GET_WSP_BOW_SN", OTHER, "GET_WSP_BOW_SN", "SN1");
        send("GET_USER_REGISTER_DATA", MAC, "USER_REGISTER_DATA", new UserRegisterResult(true, 5));
        send("GET_USER_REGISTER_DATA", MAC, "USER_REGISTER_DATA", new UserRegisterResult(false, 6));
        send("GET_USER_VISIT_DATA", MAC, "USER_VISIT_DATA", new UserVisitResult(1));
        send("VA_USER_VISIT_DATA", MAC, "USER_VISIT_DATA", new UserVisitResult(2));
        send("GET_USER_DELETE_DATA", MAC, "USER_DELETE_DATA", new UserDeleteResult(1));
        send("GET_USER_DEFINED_DELETE_DATA", MAC, "USER_DEFINED_DELETE_DATA", new UserDefinedDeleteResult(false));
        send("UPDATE_IDENTIFY_WEIGHT_RESULT", MAC, "UPDATE_IDENTIFY_WEIGHT", true);
        send("GET_WSP_BOW_SN", MAC, "GET_WSP_BOW_SN", "SN1");
        send("GET_WSP_BOW_LOCATION", MAC, "WSP_BOW_LOCATION", true);
        send("GET_WSP_RESET_RESULT", MAC, "GET_WSP_RESET_RESULT", true);
        send("SET_USER_SCALE_CONFIG_RESULT", MAC, "SET_USER_SCALE_CONFIG_RESULT", true);
        send("ON_SYNC_USER_INFO_COMPLETE", MAC, "ON_SYNC_USER_RESULT", false);

        // Twelve broadcasts from MAC give thirteen lines in sending order, so one of them reports
        // two calls; none from OTHER appear.
        String e = "onScaleEventChange ";
        assertEquals(asList(e + 4, "wspRegisterUserComplete user5", e + 5, e + 6, e + 7, e + 8, e + 9, e + 12,
                "wspReadSnComplete SN1", "wspLocationSyncStatus true", "wspRestoreFactorySettings true", e + 14, e + 11), heard);
        // The index from the successful registration is written back into the QNUser.
        assertEquals(5, user.getIndex());
    }

    @Test
    public void userScaleListenerHearsRegistrationButNoWspEvents() {
        api.setDataListener(listen(QNUserScaleDataListener.class));
        QNUser user = user(1, 1);
        userScale("va", user);

        send("VA_USER_REGISTER_DATA", MAC, "USER_REGISTER_DATA", new UserRegisterResult(true, 3));
        // A bow SN from MAC adds nothing for a user-scale listener, though the WSP listener above
        // heard it as wspReadSnComplete.
        send("GET_WSP_BOW_SN", MAC, "GET_WSP_BOW_SN", "SN1");

        assertEquals(3, user.getIndex());
        assertEquals(asList("onScaleEventChange 4", "registerUserComplete user3"), heard);
    }

    @Test
    public void otaBroadcastsOfTheDeviceReachTheOtaListener() {
        api.setDataListener(listen(QNWspScaleDataListener.class));
        api.setQNBleOTAListener(listen(QNBleOTAListener.class));
        api.connectWspDevice(device("wsp"), wsp(user(1, 1)), callback);

        // For actions with no value, send still builds an extra key from the empty name and puts
        // null under it.
        send("action_ota_start", OTHER, "", null);
        send("action_ota_start", MAC, "", null);
        send("action_ota_upgrading", MAC, "", null);
        send("action_ota_completed", MAC, "", null);
        send("action_ota_failed", MAC, "OTA_ERROR", 3);
        send("action_ota_progress", MAC, "OTA_PROGRESS", 50);
        // This action and its extra key contain dots, so send uses them unchanged.
        send("com.qingniu.ble.BROADCAST_ERROR", MAC, "com.qingniu.ble.EXTRA_ERROR_CODE", 9);

        assertEquals(asList("onOTAStart", "onOTAUpgrading", "onOTACompleted",
                "onOTAFailed 3", "onOTAProgress 50", "onOTAError 9"), heard);
    }

    @Test
    public void commandsAnswerOkOnlyWithAMatchingConnectionOpen() {
        api.setDataListener(listen(QNUserScaleDataListener.class));
        QNUser other = user(2, 1);
        Runnable change = () -> api.switchUserScaleUser(other, callback);
        Runnable reset = () -> api.restoreFactorySettingsCallback(callback);
        Runnable delete = () -> api.deleteScaleUsers(asList(2), callback);
        Runnable weight = () -> api.updateUserScaleIdentifyWeight(60, callback);
        Runnable fat = () -> api.setFatMeasurementSwitch(true, true, callback);
        // With no device connected, every command, reset included, is refused with
        // ERROR_DEVICE_TYPE.
        for (Runnable command : asList(reset, delete, weight, fat, change)) {
            expect(ERROR_DEVICE_TYPE, command);
        }

        userScale("va", user(1, 1));
        // Reset is not run on the VA scale; the other four answer OK.
        for (Runnable command : asList(delete, weight, fat, change)) {
            expect(OK, command);
        }
        // switchUserScaleUser ran last, so the VA service now holds user index 2.
        assertEquals(2, ScaleVAManagerService.getInstance(app).getUser().getUserIndex());

        api.connectWspDevice(device("wsp"), wsp(user(1, 1)), callback);
        expect(OK, reset);
        expect(OK, delete);
        // On a WSP connection reset and delete are accepted but the fat switch is refused.
        expect(ERROR_DEVICE_TYPE, fat);
        // The callback code of userScale's own connect is not checked; expect clears codes before
        // the command.
        userScale("odd", user(1, 1));
        expect(ERROR_DEVICE_TYPE, delete);
        userScale("new", user(1, 1));
        expect(OK, delete);
    }

    @Test
    public void connectDeviceSetWiFiConnectsAWiFiScaleWithValidParams() {
        api.setDataListener(listen(QNScaleDataListener.class));
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid("home");
        wifi.setPwd("short");
        // The password "short" is refused and "password" accepted.
        expect(ERROR_WIFI_PARAMS, () -> api.connectDeviceSetWiFi(device("wifi"), null, wifi, callback));
        wifi.setPwd("password");
        expect(ERROR_DEVICE_TYPE, () -> api.connectDeviceSetWiFi(device("plain"), null, wifi, callback));
        // Until setServeUrl is called the wsp model is refused with ERROR_WIFI_PARAMS; afterwards
        // the same call is OK and goes to the WSP service.
        expect(ERROR_WIFI_PARAMS, () -> api.connectDeviceSetWiFi(device("wsp"), null, wifi, callback));
        assertNull(ScaleBleService.getScale());

        expect(OK, () -> api.connectDeviceSetWiFi(device("wifi"), null, wifi, callback));
        // The wifi model config sets no scaleCategory, yet the started scale has 130.
        assertEquals(130, ScaleBleService.getScale().getScaleCategory());
        wifi.setServeUrl("http://localhost/data");
        expect(OK, () -> api.connectDeviceSetWiFi(device("wsp"), null, wifi, callback));
        assertEquals("home", ScaleWspBleService.getScale().getWspWiFIInfo().getWifiName());
    }

    @Test
    public void registerWiFiBleDeviceRegistersOnceWithTheServer() throws Exception {
        // Starting on a free port and stopping at once leaves qn.server pointing at a port where
        // nothing listens, so the first registration fails with ERROR_REGISTER_DEVICE.
        StandInCloudServer server = new StandInCloudServer(0);
        server.start();
        System.setProperty("qn.server", server.getUrl());
        server.stop();
        try {
            expect(ERROR_REGISTER_DEVICE, () -> api.registerWiFiBleDevice(device("wifi"), callback));
            server = new StandInCloudServer(0);
            server.start();
            System.setProperty("qn.server", server.getUrl());
            expect(OK, () -> api.registerWiFiBleDevice(device("wifi"), callback));
            // The repeat is OK too, yet the server records a single registration, so the second
            // call sends no request.
            expect(OK, () -> api.registerWiFiBleDevice(device("wifi"), callback));
            // The wsp model, though flagged for WiFi, is refused and sends nothing.
            expect(ERROR_DEVICE_TYPE, () -> api.registerWiFiBleDevice(device("wsp"), callback));
            assertEquals(asList(Map.of("appId", "test-app", "mac", MAC, "modelId", "wifi")), server.getRegistrations());
        } finally {
            server.stop();
            System.clearProperty("qn.server");
        }
    }

    /**
     * Passes only if the call reports exactly one code, equal to status; a call that reports twice
     * or never fails. idle runs first so codes delivered after the call returns are counted.
     */
    private void expect(CheckStatus status, Runnable call) {
        codes.clear();
        call.run();
        idle();
        assertEquals(asList(status.getCode()), codes);
    }

    /**
     * Every device gets MAC, which the listener proxies check on each QNBleDevice argument.
     */
    private QNBleDevice device(String modelId) {
        return api.buildFlutterDevice(modelId, MAC);
    }

    /**
     * Index and secret vary; every other field is fixed, and the last argument is a callback that
     * does nothing.
     */
    private QNUser user(int index, int secret) {
        return api.buildUser("u", 170, "male", new Date(0), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, index, secret, (c, m) -> { });
    }

    /**
     * WiFi ssid home with no password, data and OTA URLs on localhost and the 16-character KEY;
     * tests add registration, OTA or coordinates.
     */
    private QNWspConfig wsp(QNUser user) {
        QNWspConfig config = new QNWspConfig();
        config.setCurUser(user);
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid("home");
        config.setWifiConfig(wifi);
        config.setDataUrl("http://localhost/data");
        config.setOtaUrl("http://localhost/ota");
        config.setEncryption(KEY);
        return config;
    }

    /**
     * Connects at once and returns the config, so a caller can change it and connect again.
     */
    private QNUserScaleConfig userScale(String modelId, QNUser user) {
        QNUserScaleConfig config = new QNUserScaleConfig();
        config.setCurUser(user);
        api.connectUserScaleDevice(device(modelId), config, callback);
        return config;
    }

    private void send(String action, String mac, String extra, Object value) {
        // Names starting with action or holding a dot are kept; others get S and BROADCAST_, so
        // GET_WSP_BOW_SN becomes com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_SN.
        action = action.startsWith("action") || action.contains(".") ? action : S + "BROADCAST_" + action;
        Intent intent = new Intent(action).putExtra("com.qingniu.ble.EXTRA_DEVICE_ADDRESS", mac);
        extra = extra.contains(".") ? extra : S + "EXTRA_" + extra;
        // Strings, booleans, ints and null go through the Serializable overload.
        if (value instanceof Parcelable) {
            intent.putExtra(extra, (Parcelable) value);
        } else {
            intent.putExtra(extra, (Serializable) value);
        }
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // Runs queued work so receivers have handled the broadcast before send returns.
        idle();
    }

    /**
     * A device argument is not written to heard, but the test fails if its MAC differs from MAC.
     */
    private <T> T listen(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName());
            // args is null for methods without parameters, such as onOTAStart.
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof QNBleDevice) {
                    assertEquals(MAC, ((QNBleDevice) arg).getMac());
                } else {
                    // A QNUser is written as its index at the time of the call, for example user5.
                    call.append(' ').append(arg instanceof QNUser ? "user" + ((QNUser) arg).getIndex() : arg);
                }
            }
            heard.add(call.toString());
            return null;
        }));
    }
}
