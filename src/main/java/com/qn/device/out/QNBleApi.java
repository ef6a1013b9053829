package com.qn.device.out;

import sdk.core.internal.config.SdkConfigManager;
import sdk.core.internal.config.UnitConverter;
import sdk.core.internal.receiver.BleStateReceiver;
import sdk.core.internal.receiver.ConnectionEventReceiver;
import sdk.core.internal.receiver.DiscoveryEventReceiver;
import sdk.core.internal.util.AlgorithmUtils;
import sdk.core.internal.util.DateUtils;
import sdk.core.internal.util.FileDataHolder;
import sdk.core.internal.util.FileDataParser;
import sdk.core.internal.util.LocationUtils;
import sdk.core.internal.util.PreferenceStore;
import sdk.core.internal.util.ScanResultUtils;
import sdk.core.internal.util.SdkFileRequest;
import sdk.core.internal.util.SdkFileUtils;
import sdk.core.internal.util.WeakAsyncTask;
import sdk.core.internal.util.WeightFormatter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kitnew.ble.utils.NewUtils;
import com.qingniu.heightscale.ble.HeightScaleBleService;
import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanConfig;
import com.qingniu.qnble.scanner.ScanConfigManager;
import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.qnble.utils.QNExternalLogListener;
import com.qingniu.qnble.utils.QNExternalLogManager;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.decoder.AdvertiseStatusCallback;
import com.qingniu.scale.decoder.utils.UnitTransform;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.ble.ScaleFoodietManager;
import com.qingniu.scale.measure.ble.va.ScaleVAManagerService;
import com.qingniu.scale.measure.broadcast.QNAdvertiseManager;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleScaleConfig;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.VaCustomConfig;
import com.qingniu.scale.model.WSPWiFIInfo;
import com.qingniu.scale.model.WspOTAInfo;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qingniu.scale.wsp.ble.ScaleNewWspService;
import com.qingniu.scale.wsp.ble.ScaleWspBleService;
import com.qingniu.scale.wsp.model.send.VisitUser;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNLogListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance holds the connection state for the whole process; callers reach it through
 * getInstance, and most outcomes are mirrored in the static lastStatus so that later calls can
 * report it again.
 */
public class QNBleApi implements QNUnit {

    /**
     * Application context taken in the constructor; because the instance lives for the process,
     * holding anything shorter-lived here would keep it alive, so every service start, receiver
     * registration and file read goes through this context.
     */
    private Context appContext;
    /**
     * Used for the delayed completion in disconnectByMac and handed to DiscoveryEventReceiver;
     * posted Runnables run even though handleMessage does nothing, because a Handler dispatches a
     * message's callback before it would call handleMessage.
     */
    private WeakHandler handler;
    /**
     * Stores, under the appId as key, the time in milliseconds of the last successful server
     * fetch, which fetchFileFromServer uses to throttle requests.
     */
    private PreferenceStore prefStore;
    /**
     * Created once by registerBaseReceivers and not unregistered anywhere in this class; it
     * carries the connected device and the WiFi config that connectDeviceSetWiFi stores and
     * connectDevice reads back for type 140.
     */
    private ConnectionEventReceiver connectionReceiver;
    /**
     * Created together with scaleReceiver by setDataListener; connectDevice, connectWspDevice,
     * connectUserScaleDevice and buildProtocolHandler refuse with ERROR_MISS_DATA_LISTENER while
     * either is null.
     */
    private DataEventReceiver dataReceiver;
    /**
     * Set by setKitchenDataListener; connectBleKitchenDevice refuses with ERROR_MISS_DATA_LISTENER
     * while it is null.
     */
    private KitchenEventReceiver kitchenReceiver;
    /**
     * Paired with dataReceiver: setDataListener creates, registers and clears both at once, and
     * the connect methods add each new device to it.
     */
    private ScaleEventReceiver scaleReceiver;
    /**
     * Needed by connectWspDevice and connectUserScaleDevice only when their config carries an OTA
     * config; without one they proceed with this field null.
     */
    private OtaEventReceiver otaReceiver;
    /**
     * Registered on LocalBroadcastManager by setBleDeviceDiscoveryListener;
     * startBleDeviceDiscovery checks it as well as discoveryListener, so a null listener, which
     * clears this field, blocks scanning.
     */
    private DiscoveryEventReceiver discoveryReceiver;
    /**
     * Unlike the other receivers it is registered on the Context itself, so setBleStateListener
     * must unregister it there too.
     */
    private BleStateReceiver stateReceiver;
    private String notificationTitle = "";
    private String notificationContent = "";
    /**
     * Kept when setBleDeviceDiscoveryListener is given null; stopBleDeviceDiscovery calls it
     * directly when a device of certain types is connected.
     */
    private QNBleDeviceDiscoveryListener discoveryListener;
    /**
     * Set by the connect methods and buildProtocolHandler once their argument checks pass, and
     * cleared 200 ms after disconnectByMac stops a service; disconnect routing,
     * stopBleDeviceDiscovery and the user-management calls read it.
     */
    private QNBleDevice connectedDevice;
    /**
     * The user that was last connected; updateUserScaleIdentifyWeight and setFatMeasurementSwitch
     * require it to be non-null, and setDataListener hands it to new receivers.
     */
    private QNUser currentUser;
    /**
     * Set by connectBleKitchenDevice so that disconnectByMac can recognise the kitchen scale's mac
     * and stop the kitchen manager instead of a body-scale service.
     */
    private QNBleKitchenDevice kitchenDevice;

    /**
     * Holds the last WiFi settings built by connectWspDevice or connectUserScaleDevice; it is
     * replaced on each call that supplies a WiFi config.
     */
    private WSPWiFIInfo wifiInfo;
    /**
     * Passed to WifiRegisterTask; registerWiFiBleDevice answers OK at once for a mac already in
     * this list instead of sending a new request.
     */
    private List<String> registeredMacs=new ArrayList<>();

    /**
     * Assigned by initSdk before the file is checked, because decodeFileData, verifyAppId and
     * fetchFileFromServer compare against or key on it.
     */
    private String appId;

    /**
     * Held while an InitTask is running so the background work can report its result, then cleared
     * in onPostExecute.
     */
    private QNResultCallback initCallback;

    /**
     * Package names taken from the configuration file's comma-separated list; when empty,
     * verifyAppId accepts any package.
     */
    private List<String> packageNames = new ArrayList<>();

    /**
     * Scan identifier handed to BleScanService.startScan for every scan this class starts.
     */
    public static final String SCAN_ID = "qn-sdk-scan";

    /**
     * Package-private and static; verifyAppId resets it to false and, within this class, the OK
     * branch of verifyPackageName is the one place that sets it true.
     */
    static boolean sdkReady = false; // sdk检测
    /**
     * Starts as ERROR_NOT_INIT_SDK so that a status read before any initSdk call reports the
     * missing initialization.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK; // sdk状态


    /**
     * Holds the lazily created instance; the lint warning is suppressed because the static field
     * keeps a Context, and the instance stores only the application context.
     */
    @SuppressLint("StaticFieldLeak")
    private static class InstanceHolder {
        private static QNBleApi instance;

        /**
         * Creates the instance on the first call and ignores the context passed on later calls.
         */
        private static void createInstance(Context context) {
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }
    }

    /**
     * Passes the application context so that an Activity handed in by the caller is not the one
     * the instance keeps.
     */
    public static QNBleApi getInstance(Context context) {
        InstanceHolder.createInstance(context.getApplicationContext());
        return InstanceHolder.instance;
    }

    /**
     * Keeps only a weak reference to the context; handleMessage stops when it has been collected
     * and otherwise does nothing, so the handler is used for posted Runnables.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<Context> contextRef;

        /**
         * The no-argument Handler constructor binds to the calling thread's Looper, so the thread
         * that first calls getInstance decides where delayed disconnect callbacks run and must
         * have a Looper.
         */
        public WeakHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            if (null == context) {
                return;
            }

        }
    }

    /**
     * Installs a fresh QNConfig in SdkConfigManager, so later getConfig calls find a config unless
     * something replaces it.
     */
    private QNBleApi(Context context) {
        appContext = context.getApplicationContext();
        this.handler = new WeakHandler(context.getApplicationContext());
        this.prefStore = PreferenceStore.getInstance(context.getApplicationContext());
        SdkConfigManager.getInstance().setConfig(new QNConfig());
    }

    /**
     * Connection events are in-process broadcasts, so they go through LocalBroadcastManager.
     * BluetoothAdapter.ACTION_STATE_CHANGED is sent by the system and LocalBroadcastManager never
     * delivers system broadcasts, so the adapter receiver must be registered on the Context.
     * A receiver already registered is kept, with its listener.
     */
    private void registerBaseReceivers() {
        // Guarded by a null check so repeated initSdk calls do not register a second connection
        // receiver that would deliver each event twice.
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionEventReceiver();
            IntentFilter connectFt = new IntentFilter();
            connectFt.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
            connectFt.addAction("com.qingniu.ble.BROADCAST_ERROR");
            connectFt.addAction("com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED");
            connectFt.addAction("com.qingniu.ble.BROADCAST_ON_START_INTERACTING");
            connectFt.addAction("com.qingniu.ble.DEVICE_READY");
            connectFt.addAction("com.qingniu.ble.BROADCAST_CONNECT_OUTTIME");
            LocalBroadcastManager.getInstance(appContext).registerReceiver(connectionReceiver, connectFt);
        }

        // The same guard lets setBleStateListener call this method again after clearing
        // stateReceiver without creating a duplicate connection receiver.
        if (stateReceiver == null) {
            stateReceiver = new BleStateReceiver();
            final IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            appContext.registerReceiver(stateReceiver, filter);
        }
    }

    /**
     * Registers whatever dataReceiver currently holds, so setDataListener assigns the new receiver
     * before calling this; the connection-state action is included so data handling also sees
     * connects and disconnects.
     */
    private void registerDataReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_STORE_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_BATTERY_DATA");
        intentFilter.addAction("com.qingniu.heightscale.ACTION_MEASURE_HEIGHT_FAIL");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(dataReceiver, intentFilter);
    }

    /**
     * Registers the current scaleReceiver for user registration, deletion, visit, sync, location,
     * serial number, reset and identify-weight results, plus connection state.
     */
    private void registerScaleReceivers() {
        IntentFilter scaleFt = new IntentFilter();
        scaleFt.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        scaleFt.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_REGISTER_DATA");
        scaleFt.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_REGISTER_DATA");
        scaleFt.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_DELETE_DATA");
        scaleFt.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_DELETE_DATA");
        scaleFt.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA");
        scaleFt.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_VISIT_DATA");
        scaleFt.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_VISIT_DATA");
        scaleFt.addAction("com.qingniu.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE");
        scaleFt.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION");
        scaleFt.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_SN");
        scaleFt.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_RESET_RESULT");
        scaleFt.addAction("com.qingniu.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT");
        scaleFt.addAction("com.qingniu.scale.constant.BROADCAST_SET_USER_SCALE_CONFIG_RESULT");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(scaleReceiver, scaleFt);

    }


    /**
     * Runs the path-based initialization through WeakAsyncTask, which passes the QNBleApi instance
     * into each step; args[0] is the configuration file path given to initSdk.
     */
    private static class InitTask extends WeakAsyncTask<QNBleApi, String, Void> {
        public InitTask(QNBleApi api) {
            super(api);
        }

        @Override
        protected void onPreExecute(QNBleApi owner) {

        }

        @Override
        protected Void doInBackground(QNBleApi owner, String... args) {
            String filePath = args[0];
            // With an empty path or no pending callback the task logs and returns without
            // reporting anything to a callback.
            if (TextUtils.isEmpty(filePath) || owner.initCallback == null) {
                QNLogUtils.logAndWrite("QNAsyncTask", "doInBackground中数据异常:" + filePath);
                return null;
            }
            // isLocal is false because this is the caller's own file, so decodeFileData may go on
            // to fetch a newer file from the server.
            owner.loadFirstDataFile(args[0], false, owner.initCallback);
            return null;
        }

        @Override
        protected void onPostExecute(QNBleApi owner, Void result) {
            // Cleared after the work finishes, so a later initSdk sets a new callback rather than
            // reusing this one.
            owner.initCallback = null;
        }
    }

    /**
     * 读取配置文件内容并解密校验
     */
    private void loadFirstDataFile(@NonNull String path, boolean isLocal, QNResultCallback callback) {
        // 判断文件是否存在
        if (!SdkFileUtils.isFileValid(appContext, path)) {
            // An unusable path ends here with ERROR_FIRST_DATA_FILE_URI; sdkReady is left as it
            // was, so a previous successful init still counts.
            QNLogUtils.error("QNBleApi-qnsdkX-2.7.2", "initSdk--初始化文件地址错误,firstDataFilePath:" + path);
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // 获取文件中的数据
        String dataStr = SdkFileUtils.readFile(appContext, path);
        // Newlines are removed and the text trimmed so NewUtils.jiem receives the same single-line
        // form that the content-based initSdk produces.
        dataStr = dataStr.replaceAll("\\n", "").trim();
        QNLogUtils.log("QNBleApi-qnsdkX-2.7.2", "initSdk--初始化文件读取数据:" + dataStr + "；isLocal：" + isLocal);
        // A null read and an empty read both report ERROR_FIRST_DATA_FILE_URI; for example a file
        // holding only blank lines becomes "" after the trim and lands in the empty branch.
        if (dataStr == null) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.7.2", "initSdk--初始化文件地址错误");
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (dataStr.isEmpty()) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.7.2", "initSdk--初始化文件读取数据异常,数据为空");
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else {
            // Hands on isLocal so decodeFileData knows whether this text is the caller's file or
            // the locally stored copy of a server fetch.
            decodeFileData(dataStr, isLocal, callback);
        }
    }

    /**
     * 解密并校验配置文件数据
     */
    private void decodeFileData(String fileData, boolean isLocal, QNResultCallback callback) {
        String dataJson;
        // The output of NewUtils.jiem is taken as JSON and parsed into FileData; a null parse
        // result ends the init with ERROR_INIT_FILE.
        dataJson = NewUtils.jiem(fileData);
        QNLogUtils.companyLog("QNBleApi-qnsdkX-2.7.2", "decodeFileData：" + dataJson);
        FileData qnSDkEntity;
        qnSDkEntity = FileDataParser.parse(dataJson);
        if (qnSDkEntity == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "decodeFileData--解析出来的数据异常：" + dataJson);
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        QNLogUtils.companyLog("QNBleApi-qnsdkX-2.7.2", "decodeFileData--fileData：" + qnSDkEntity);
        // Only the stored copy of a fetched file is compared with FileDataHolder; the caller's own
        // file skips this branch and is checked on its own.
        if (isLocal) {
            // 本地文件比已保存的数据旧，或appId不一致时，直接使用已保存的数据校验
            if (FileDataHolder.updateTimeStamp > qnSDkEntity.getUpdateTimeStamp() || !FileDataHolder.appId.equals(qnSDkEntity.getAppId())) {
                // Verification here uses the appId and packageNames already held from an earlier
                // decode, not this file; for example a held updateTimeStamp of 200 against a file
                // stamp of 150 takes this path.
                verifyPackageName(callback);
                return;
            }
        }
        // The file's appId must match the one given to initSdk, ignoring case, or the init stops
        // with ERROR_INVALIDATE_APP_ID and nothing is stored.
        if (!appId.equalsIgnoreCase(qnSDkEntity.getAppId())) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // 包名
        if (!TextUtils.isEmpty(qnSDkEntity.getPackageNameArray()) && !qnSDkEntity.getPackageNameArray().contains(appContext.getPackageName())) {
            // This is a substring test on the raw list, so a package "com.a.b" passes against the
            // list "com.a.bc"; verifyAppId later compares the split names exactly.
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Stored before verification because verifyAppId reads the appId to compare from
        // FileDataHolder rather than from this entity.
        FileDataHolder.setFileData(qnSDkEntity);
        // online
        boolean online = qnSDkEntity.getServerType() == 0 && !isLocal;

        // Rebuilt on each decode so names from a previous file do not linger; entries are split on
        // commas without trimming, so "a, b" yields " b", which never equals a package name.
        packageNames.clear();
        if (!TextUtils.isEmpty(qnSDkEntity.getPackageNameArray())) {
            packageNames.addAll(Arrays.asList(qnSDkEntity.getPackageNameArray().split(",")));
        }
        // A stored copy arrives with isLocal true and so is never online, which keeps a fetched
        // file from starting yet another fetch.
        if (online) {
            // 请求文件
            QNLogUtils.log("decodeFileData--联网检查配置文件合法性");
            // The callback can receive two results here: one from verifyPackageName now and
            // another once fetchFileFromServer finishes or falls back.
            verifyPackageName(callback);
            fetchFileFromServer(appId, callback);
        } else {
            // Offline configurations, and any file read back from local storage, finish with
            // verification alone.
            verifyPackageName(callback);
            QNLogUtils.log("decodeFileData--离线检查配置文件合法性");
        }
    }

    /**
     * Reports the outcome of verifyAppId to the callback; on OK it also installs a default
     * ScanConfig so scanning has a config before sdkReady lets startBleDeviceDiscovery through.
     */
    private void verifyPackageName(QNResultCallback callback) {
        verifyAppId(appId);
        if (lastStatus.equals(CheckStatus.OK)) {
            ScanConfig.Builder builder = ScanConfig.builder();
            ScanConfig scanConfig = builder.build();
            ScanConfigManager.getInstance().setConfig(scanConfig);
            // Set after the scan config is installed, so a caller that sees sdkReady true also
            // finds the config in place.
            sdkReady = true;
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            QNLogUtils.log("QNBleApi-qnsdkX-2.7.2", "包名校验成功");

        } else {
            // Cleared here as well as in verifyAppId so the failure branch leaves sdkReady false
            // even if something set it in between.
            sdkReady = false;
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            QNLogUtils.log("QNBleApi-qnsdkX-2.7.2", "包名校验失败：" + lastStatus.getMsg());
        }
    }

    /**
     * 从服务器重新验证数据
     */
    private void fetchFileFromServer(String appId, QNResultCallback callback) {
        // A missing entry reads as 0, so the first init for an appId always passes the 30-minute
        // check and fetches.
        long last = prefStore.getLong(appId, 0L);
        // 30分钟内请求过，直接读取本地文件
        if (System.currentTimeMillis() - last < 1000 * 60 * 30) {
            // Inside the 30-minute window (1,800,000 ms) the stored copy is read instead; for
            // example a fetch recorded 1,000,000 ms ago reuses the local file.
            loadFirstDataFile(SdkFileUtils.getLocalFilePath(appContext), true, callback);
            return;
        }

        String ret = "";
        try {
            // 获取ret值
            ret = SdkFileRequest.requestFileData(appId);
            String msg = NewUtils.jiem(ret);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "请求结果:", msg);
            // The response is passed through NewUtils.jiem and read as JSON; its "code" string
            // chooses the outcome, and a missing field throws JSONException into the catch block.
            JSONObject jsonObject = new JSONObject(msg);
            String code = jsonObject.getString("code");
            // A "50000" code is reported as ERROR_INVALIDATE_APP_ID and ends the fetch without
            // touching the stored timestamp or file.
            if (code.equalsIgnoreCase("50000")) {
                lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            } else if (code.equalsIgnoreCase("20001")) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "请求服务器数据时，服务器提示频繁");
                // Thrown deliberately so that a "20001" code takes the same fallback as a network
                // failure: use a stored file if one exists, otherwise re-verify what is held.
                throw new Exception("请求服务器数据时，服务器提示频繁");
            } else {
                // The timestamp is saved before the file is written, so even a failed write
                // suppresses another request for 30 minutes.
                prefStore.putLong(appId, System.currentTimeMillis());
                if (!SdkFileUtils.writeLocalFile(appContext, ret)) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "写文件到本地时出错");
                    throw new Exception("写文件到本地时出错");
                } else {
                    // The freshly written file is read back with isLocal true, which runs the
                    // newer-or-same-appId check in decodeFileData before it replaces what
                    // FileDataHolder holds.
                    loadFirstDataFile(SdkFileUtils.getLocalFilePath(appContext), true, callback);
                }
            }
        } catch (Exception e) {
            // Any failure, whether thrown by the request, the JSON parse or the two deliberate
            // throws above, lands here and falls back to local data.
            e.printStackTrace();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "请求异常" + e.getLocalizedMessage());
            // 判断本地是否有文件
            if (!SdkFileUtils.hasLocalFile(appContext)) {
                QNLogUtils.log("QNBleApi-qnsdkX-2.7.2", "在线模式，请求设备信息没有成功过；initSdk--" + e.toString());
                // With no stored file, verification runs against what decodeFileData already
                // placed in FileDataHolder from the caller's file.
                verifyPackageName(callback);
            } else {
                // 直接读取文件
                loadFirstDataFile(SdkFileUtils.getLocalFilePath(appContext), true, callback);
            }
        }
    }

    /**
     * 校验appID和包名
     */
    private void verifyAppId(String appId) {
        // Reset first so that, whatever the outcome, verifyPackageName is what decides whether the
        // SDK becomes ready.
        sdkReady = false;
        String localId = FileDataHolder.appId;
        // Compared exactly, so a null appId, or one that differs from FileDataHolder.appId, gives
        // ERROR_INVALIDATE_APP_ID.
        if (appId != null && appId.equals(localId)) {
            // 校验包名
            if (packageNames.isEmpty()) {
                lastStatus = CheckStatus.OK;
            } else {
                // Scans the list for an exact match; with packageNames ["com.a", "com.b"] and
                // package "com.b" the second entry sets OK and returns, while "com.c" falls
                // through to ERROR_PACKAGE_NAME.
                String packageName = appContext.getPackageName();
                for (String pkg : packageNames) {
                    if (pkg.equals(packageName)) {
                        lastStatus = CheckStatus.OK;
                        return;
                    }
                }
                lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            }
        } else {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
        }
    }


    public void initSdk(@NonNull String appId, @NonNull String firstDataFilePath, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (firstDataFilePath == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "initSdk--firstDataFile为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // Hardware without BLE is rejected before any file work, so no InitTask starts and no
        // receivers are registered.
        if (!BleUtils.isSupportBLE(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        // Must be set before the task starts, since decodeFileData compares the file's appId
        // against this field.
        this.appId = appId;
        try {
            this.initCallback = callback;
            // The file work runs in InitTask; only an exception thrown while starting the task is
            // caught here, and results from the task reach the callback later.
            new InitTask(this).execute(firstDataFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "读取文件数据异常：" + e.toString());
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
        // Reached once the argument and BLE checks pass, whether or not the file turns out valid,
        // so connection and adapter-state receivers exist even after a failed validation.
        registerBaseReceivers();
    }

    public void initSdk(@NonNull String appId, @NonNull URI firstDataServerPath, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (firstDataServerPath == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "initSdk--uri为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (!BleUtils.isSupportBLE(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.error("QNBleApi-qnsdkX-2.7.2", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        try {
            // java.io.File(URI) throws IllegalArgumentException for a URI that is not an absolute
            // file URI, for example one with another scheme, and the catch reports that as
            // ERROR_ILLEGAL_ARGUMENT.
            File file = new File(firstDataServerPath);
            String path = file.getAbsolutePath();
            this.initCallback = callback;
            // From here on the flow is the same as the path overload: the absolute path goes to
            // InitTask.
            new InitTask(this).execute(path);
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "uri异常：" + e.toString());
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
        registerBaseReceivers();
    }

    /**
     * Validates content the caller already holds, synchronously on the calling thread; there is no
     * server fetch and no comparison with a stored copy.
     */
    public void initSdk(String appId, String firstDataFileContent, boolean isGZFileContent, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // TextUtils.isEmpty treats null and "" alike, so both give ERROR_ILLEGAL_ARGUMENT.
        if (TextUtils.isEmpty(firstDataFileContent)) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.7.2", "initSdk--fileContent为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!BleUtils.isSupportBLE(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        this.initCallback = callback;
        String dataJson;
        // The same newline removal and trim as loadFirstDataFile, so file and content inputs reach
        // NewUtils.jiem in one form.
        dataJson = NewUtils.jiem(firstDataFileContent.replaceAll("\\n", "").trim());
        QNLogUtils.log("QNBleApi-qnsdkX-2.7.2", "decodeFileData：" + dataJson);
        FileData qnSDkEntity;
        qnSDkEntity = FileDataParser.parse(dataJson);
        if (qnSDkEntity == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "decodeFileData--解析出来的数据异常：" + dataJson);
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!appId.equalsIgnoreCase(qnSDkEntity.getAppId())) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "decodeFileData--APPID异常：" + qnSDkEntity.getAppId());
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // The same substring pre-check as decodeFileData; verifyPackageName then applies the exact
        // package comparison.
        if (!TextUtils.isEmpty(qnSDkEntity.getPackageNameArray()) && !qnSDkEntity.getPackageNameArray().contains(appContext.getPackageName())) {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "decodeFileData--包名异常：");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Stored before verification because verifyAppId reads the appId from FileDataHolder.
        FileDataHolder.setFileData(qnSDkEntity);
        verifyPackageName(callback);
        // Unlike the file overloads, receivers are registered here only when every earlier check
        // has passed.
        registerBaseReceivers();
    }

    public void startBleDeviceDiscovery(@NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "startBleDeviceDiscovery--callback为null");
            return;
        }
        // sdkReady is true only after a verification that ended in OK, so a failed or
        // still-running init reports ERROR_NOT_INIT_SDK here.
        if (!sdkReady) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "startBleDeviceDiscovery还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Both must be set by setBleDeviceDiscoveryListener; passing it null clears the receiver,
        // which is enough to block scanning even though the listener field is kept.
        if (discoveryListener == null || discoveryReceiver == null) {
            lastStatus = CheckStatus.ERROR_MISS_DISCOVERY_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "startBleDeviceDiscovery--但是没有设置扫描监听");
            return;
        }
        // checkBleEnvironment has already reported the specific error to the callback when it
        // returns false.
        if (!checkBleEnvironment(callback)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "startBleDeviceDiscovery--蓝牙检测未通过，未开启扫描");
            return;
        }
        boolean isNotCheckGPS = false;
        QNConfig qnConfig = SdkConfigManager.getInstance().getConfig();
        if (qnConfig != null) {
            isNotCheckGPS = qnConfig.isNotCheckGPS();
            // The enhanced broadcast is started alongside the scan when the config asks for it;
            // stopBleDeviceDiscovery stops it under the same condition.
            if (qnConfig.isEnhanceBleBroadcast()) {
                startEnhancedBroadcast(qnConfig);
            }
        }

        //api 31,无需定位权限
        if (appContext.getApplicationInfo().targetSdkVersion>30&& Build.VERSION.SDK_INT>30){
            // Both the app's targetSdkVersion and the device's SDK must be above 30; an app
            // targeting 33 running on an API 30 device still goes through the location checks.
            isNotCheckGPS=true;
        }

        // The three-argument startScan is used only when the location check is being skipped;
        // otherwise the two-argument form is called.
        if (isNotCheckGPS){
            BleScanService.startScan(appContext, SCAN_ID,isNotCheckGPS);
        }else {
            BleScanService.startScan(appContext, SCAN_ID);
        }

        QNLogUtils.log("QNBleApi-qnsdkX-2.7.2", "startBleDeviceDiscovery--开始蓝牙扫描");
        // OK means the scan was requested; found devices and scan start, stop and failure reach
        // the listener through the discovery receiver.
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    private void stopEnhancedBroadcast() {
        // BLE advertising APIs exist from API 21 (LOLLIPOP), so on older systems this does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {

                }

                @Override
                public void onStartFailure() {

                }
            }).stop(appContext);
        }
    }

    private void startEnhancedBroadcast(QNConfig qnConfig) {
        // Same API 21 guard as the stop path; the configured unit is turned into the advertised
        // form by UnitTransform.bleToBroadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "发送增强广播");
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {

                }

                @Override
                public void onStartFailure() {

                }
            }).advertise(appContext, "00:00:00:00:00:00", "0000", UnitTransform.bleToBroadcast(qnConfig.getUnit()));
        }
    }


    /**
     * A null listener stops the running scan and removes the receiver; a non-null one replaces the
     * receiver so only one is registered and events are not delivered twice.
     */
    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener listener) {
        if (listener == null) {
            if (discoveryReceiver != null) {
                discoveryReceiver.stopScan();
                try {
                    // Failures while unregistering are logged and ignored so the field is still
                    // cleared.
                    LocalBroadcastManager.getInstance(appContext).unregisterReceiver(discoveryReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                discoveryReceiver = null;
            }
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
        } else {
            if (discoveryReceiver != null) {
                try {
                    LocalBroadcastManager.getInstance(appContext).unregisterReceiver(discoveryReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            discoveryListener = listener;
            // The new receiver gets the shared handler and the application context along with the
            // listener.
            discoveryReceiver = new DiscoveryEventReceiver(listener, handler, appContext);
            IntentFilter scanFt = new IntentFilter();
            // These four actions carry device appearances and scan start, stop and failure to the
            // listener.
            scanFt.addAction("action_device_appear");
            scanFt.addAction("action_start_scan");
            scanFt.addAction("action_stop_scan");
            scanFt.addAction("action_scan_fail");
            LocalBroadcastManager.getInstance(appContext).registerReceiver(discoveryReceiver, scanFt);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener成功");
        }
    }

    /**
     * No sdkReady check is made, so this can be called before or after a failed init; it reports
     * the current lastStatus rather than a fresh code.
     */
    public void stopBleDeviceDiscovery(QNResultCallback callback) {
        QNConfig qnConfig = SdkConfigManager.getInstance().getConfig();
        if (qnConfig != null && qnConfig.isEnhanceBleBroadcast()) {
            stopEnhancedBroadcast();
        }
        // With a device connected the scan is not stopped through the receiver; for types 124,
        // 121, 120 and 123 the listener is told the scan stopped, and for other types, or with no
        // listener, the method returns without calling the callback.
        if (connectedDevice != null) {
            // 已有连接设备时，只对这几种秤类型回调停止扫描
            if (discoveryListener != null) {
                if (connectedDevice.getDeviceType() == 124 || connectedDevice.getDeviceType() == 121 || connectedDevice.getDeviceType() == 120 || connectedDevice.getDeviceType() == 123) {
                    discoveryListener.onStopScan();
                    if (callback != null) {
                        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    }
                }
            }
            return;
        }
        // Without a connected device the discovery receiver stops the scan, if one was ever set
        // up.
        if (discoveryReceiver != null) {
            discoveryReceiver.stopScan();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "stopBleDeviceDiscovery--停止蓝牙扫描");
        }
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "stopBleDeviceDiscovery--callback==null");
        } else {
            // Reports lastStatus as it stands, so after, for example, a connect that failed with
            // ERROR_BLUETOOTH_CLOSED, this reports that same code.
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
    }

    public void connectDevice(@NonNull QNBleDevice device, QNUser qnUser, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDevice--callback==null");
            return;
        }
        if (!sdkReady) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDevice还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDevice--" + lastStatus.getMsg());
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // A missing user is replaced by a default: id "123456789", height 170, "male", a birthday
        // 30 years before now, athlete type 0, no shape or goal, and zero clothes weight, index
        // and secret.
        if (qnUser == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDevice--qnUser==null,构建默认user");
            String defaultId = "123456789";
            int height = 170;
            String gender = "male";

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -30);
            int athleteType = 0;
            qnUser = new QNUser().build(defaultId, height, gender, cal.getTime(), athleteType, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, null);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "构建用户:" + qnUser);
        }

        // Both receivers come from setDataListener; without them results would have nowhere to go,
        // so the connect is refused before any service starts.
        if (dataReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        } else if (scaleReceiver == null) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.7.2", "connectDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!checkBleEnvironment(callback)) {
            return;
        }
        // toBleUser gives null when the gender cannot be converted, which is reported as
        // ERROR_USER_GENDER.
        BleUser user = qnUser.toBleUser(qnUser);
        if (user == null) {
            QNLogUtils.logAndWrite("QNUser", "connectDevice--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Recorded before the algorithm check below, so a failure there still leaves this device
        // and user set in the fields and receivers.
        connectedDevice = device;
        currentUser = qnUser;
        if (connectionReceiver != null) {
            connectionReceiver.setDevice(device);
        }
        if (dataReceiver != null) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(qnUser);
        }
        if (scaleReceiver != null) {
            scaleReceiver.addDevice(device);
            scaleReceiver.setUser(qnUser);
        }
        // A missing config gives unit 0; UnitConverter maps the SDK unit to the scale's, and the
        // shared BleScaleConfig is updated before the service reads it.
        QNConfig config = SdkConfigManager.getInstance().getConfig();
        int configUnit = 0;
        if (config != null) {
            configUnit = config.getUnit();
        }
        int unit = UnitConverter.toScaleUnit(configUnit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale scale = new BleScale();
        // matchAlgorithm returns -1 for a shape and goal pair it cannot match; 0 and 10 defer to
        // the device's default, and a valid selfhood overrides both, so a match of 10 on a device
        // defaulting to 3 yields 3, or 5 when selfhood 5 is valid.
        int algorithm = AlgorithmUtils.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }
        //用户设置了有效的selfhood时优先使用
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "selfhood:" + qnUser.getSelfhood() + " fmf: " + FileDataHolder.fmf);
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDevice--使用算法:" + algorithm);
        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDevice--秤类型:" + device.getDeviceType());

        // Category choice: type 120 that is not one-to-one gives 121 when fat is locked, else 120;
        // one-to-one gives 124; WiFi-capable gives 130; anything else 100.
        if (device.getDeviceType() == 120 && !device.getOneToOne()) {
            if (device.isLockFat()) {
                scale.setScaleCategory(121);
            } else {
                scale.setScaleCategory(120);
            }

        } else if (device.getOneToOne()) {
            scale.setScaleCategory(124);
        } else if (device.isSupportWifi()) {
            scale.setScaleCategory(130);
        } else {
            scale.setScaleCategory(100);
        }
        // These devices go through ScaleBroadcastService; the duration in the shared QNConfig is
        // set to 0 here, and that change stays in place for later calls.
        if (device.getDeviceType() == 120 || device.getOneToOne()) {
            boolean isNotCheckGPS = false;
            QNConfig qnConfig = SdkConfigManager.getInstance().getConfig();
            if (qnConfig != null) {
                isNotCheckGPS = qnConfig.isNotCheckGPS();
                if (qnConfig.isEnhanceBleBroadcast()) {
                    startEnhancedBroadcast(qnConfig);
                }
                qnConfig.setDuration(0);
            }
            ScaleBroadcastService.start(appContext, scale, user, isNotCheckGPS);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDevice--开启蓝牙广播秤连接服务");
        } else if (device.getDeviceType() == 140) {
            if (connectionReceiver != null) {
                // The WiFi settings come from connectDeviceSetWiFi, which stores them in the
                // connection receiver before calling this method; OTA URL and encryption come from
                // a freshly built QNUserScaleConfig, so they carry its initial values.
                QNWiFiConfig wiFiConfig = connectionReceiver.getWiFiConfig();
                if (wiFiConfig != null) {
                    QNUserScaleConfig userScaleConfig = new QNUserScaleConfig();

                    WSPWiFIInfo wspWiFiInfo = new WSPWiFIInfo();
                    wspWiFiInfo.setWifiName(wiFiConfig.getSsid());
                    wspWiFiInfo.setWifiPassword(wiFiConfig.getPwd());
                    wspWiFiInfo.setServerUrl(wiFiConfig.getServeUrl());
                    wspWiFiInfo.setFotaUrl(userScaleConfig.getOtaUrl());
                    wspWiFiInfo.setEncryptionKey(userScaleConfig.getEncryption());
                    scale.setWspWiFIInfo(wspWiFiInfo);
                }
            }
            scale.setScaleCategory(device.getScaleCategory());
            scale.setResistanceDisrupt(true);
            scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
            // The athlete type and resolved algorithm are mapped to the WSP numbering; devices
            // with eight electrodes then override this with 7.
            user.setAlgorithm(AlgorithmUtils.toWspAlgorithm(user.getAthleteType(), algorithm));
            user.setNeedSyncUserInfo(true);
            user.setVisitorMode(true);

            if (device.isSupportEightElectrodes()) {
                scale.setSupportWSPEight(true);
                user.setAlgorithm(7);
            }
            // VA devices go to ScaleVAManagerService and other type 140 devices to
            // ScaleWspBleService.
            if (device.isVaScale()) {
                ScaleVAManagerService.getInstance(appContext).startConnect(appContext, scale, user);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDevice--开启va蓝牙体脂秤连接服务");
            } else {
                ScaleWspBleService.start(appContext, scale, user);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDevice--开启wsp蓝牙体脂秤连接服务");
            }
        } else if (device.isThirdPartyScale()) {
            try {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDevice--开启蓝牙乐福秤连接服务,但是该版本已经屏蔽此功能");
            } catch (Exception e) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDevice--乐福秤连接服务不存在");
            }
        } else if (device.getDeviceType() == 160) {
            // Type 160 devices use the height scale service; disconnectByMac stops that same
            // service for type 160.
            HeightScaleBleService.start(appContext, scale, user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDevice--开启身高一体机连接服务");
        } else {
            // Category 127 forces algorithm 7 on both the scale and the user and keeps the
            // device's own category.
            if(device.getScaleCategory()==127){
                scale.setAlgorithm(7);
                user.setAlgorithm(7);
                scale.setScaleCategory(device.getScaleCategory());
            }
            ScaleBleService.start(appContext, scale, user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDevice--开启蓝牙体脂秤连接服务");
        }
        // OK means a connection service was started, not that the device is connected; progress
        // arrives through the connection and data receivers.
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDevice--蓝牙连接服务开启成功,开始连接");
    }

    public void connectWspDevice(QNBleDevice device, QNWspConfig qnBleWspOption, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--callback==null");
            return;
        }
        if (!sdkReady) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (qnBleWspOption == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // This path accepts type 140 only; the error is reported without changing lastStatus.
        if (device.getDeviceType() != 140) {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--设备异常，该方法只支持wsp双模秤：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            return;
        }
        // Outside visitor mode, change and register may not both be true; visitor with both set
        // passes, and non-visitor with one of them set passes.
        if (!qnBleWspOption.isVisitor() && qnBleWspOption.isChange() && qnBleWspOption.isRegist()) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice-isChange属性和isRegist属性，只允许其中一个为true");
            callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            return;
        }

        if (dataReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        } else if (scaleReceiver == null) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        QNBleOTAConfig qnBleOTAConfig = qnBleWspOption.getOtaConfig();
        // An OTA config needs setQNBleOTAListener first, because upgrade progress and results
        // arrive through that receiver.
        if (qnBleOTAConfig != null && otaReceiver == null) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--mQNBleOTAEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (!checkBleEnvironment(callback)) {
            return;
        }

        QNUser qnUser = qnBleWspOption.getCurUser();
        BleUser user = null;
        if (qnUser == null) {
            // Without a user a placeholder is built with index and key -1, no visitor mode, no
            // sync and today's birthday, so the scale can be set up for WiFi without registering
            // anyone.
            user = new BleUser();
            user.setVisitorMode(false);
            user.setNeedSyncUserInfo(false);
            user.setUserIndex(-1);
            user.setUserKey(-1);
            user.setBirthday(new Date());
            qnUser = new QNUser();
            // The QNUser is filled from the placeholder so the measure-fat, indicator and shape
            // and goal reads below work on it.
            qnUser.initWithBleUser(user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--未设置用户信息直接进行配网");
        } else {
            user = qnUser.toBleUser(qnUser);
        }
        // The BleUser takes the inverse of isMeasureFat, so a user who measures fat gets
        // closeMeasureBodyFat false.
        user.setCloseMeasureBodyFat(!qnUser.isMeasureFat());
        user.setHideIndicator(qnUser.isIndicateDis());
        user.setHideWeight(qnBleWspOption.isHideWeight());
        user.setCloseHeartRate(qnBleWspOption.isCloseHeartRate());


        //如果是鲍鱼称  经纬度必须设置
        if (device.isSupportBow()) {
            // For devices that report bow support, coordinates are reformatted when both are
            // present and valid; a bad format stops the connect, while a missing one is only
            // logged and the connect continues.
            String lon = qnBleWspOption.getLongitude();
            String lat = qnBleWspOption.getLatitude();
            if (!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)) {
                if (LocationUtils.isValidCoordinate(lon) && LocationUtils.isValidCoordinate(lat)) {
                    qnBleWspOption.setLongitude(LocationUtils.formatCoordinate(lon));
                    qnBleWspOption.setLatitude(LocationUtils.formatCoordinate(lat));
                } else {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--bow秤QNWspConfig设置的经纬度格式不匹配");
                    lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return;
                }
            } else {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--bow秤QNWspConfig没有同时设置经纬度");
            }
        }

        // Recorded after the coordinate check, so an invalid coordinate leaves the previous device
        // and user in place.
        connectedDevice = device;
        currentUser = qnUser;
        if (connectionReceiver != null) {
            connectionReceiver.setDevice(device);
        }
        if (dataReceiver != null) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(qnUser);
        }
        if (scaleReceiver != null) {
            scaleReceiver.addDevice(device);
            scaleReceiver.setUser(qnUser);
        }
        // The OTA receiver, when present, is pointed at this device so upgrade events are tied to
        // it.
        if (otaReceiver != null) {
            otaReceiver.setDevice(device);
        }
        QNConfig config = SdkConfigManager.getInstance().getConfig();
        int configUnit = 0;
        if (config != null) {
            configUnit = config.getUnit();
        }
        int unit = UnitConverter.toScaleUnit(configUnit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale scale = new BleScale();
        int algorithm = AlgorithmUtils.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }
        //用户设置了有效的selfhood时优先使用
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "selfhood:" + qnUser.getSelfhood() + " fmf: " + FileDataHolder.fmf);
        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        scale.setResistanceDisrupt(true);
        scale.setSupportBow(device.isSupportBow());
        scale.setLongitude(qnBleWspOption.getLongitude());
        scale.setLatitude(qnBleWspOption.getLatitude());
        scale.setReadSN(qnBleWspOption.isReadSN());
        scale.setDelayScreenOff(qnBleWspOption.isDelayScreenOff());
        // The device's serial-number support is passed on separately from the caller's request to
        // read the serial number.
        scale.setSupportWSPReadSN(device.isSupportReadSN());
        // The OTA data and version are handed to the service only when an OTA config was supplied;
        // the receiver check earlier guarantees a listener in that case.
        if (qnBleOTAConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(qnBleOTAConfig.getOTAData());
            wspOTAInfo.setOTAVer(qnBleOTAConfig.getOTAVer());
            scale.setWspOTAInfo(wspOTAInfo);
        }
        scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--秤类型:" + device.getDeviceType());
        // This path sets category 131 whatever the device reports, which is also the category
        // deleteScaleUsers routes to ScaleWspBleService.
        scale.setScaleCategory(131);
        user.setAlgorithm(AlgorithmUtils.toWspAlgorithm(user.getAthleteType(), algorithm));
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--使用算法:" + algorithm + ", 转化后的wsp算法：" + user.getAlgorithm());
        if (device.isSupportEightElectrodes()) {
            scale.setSupportWSPEight(true);
            user.setAlgorithm(7);
        }

        List<VisitUser> deleteData = new ArrayList<>();
        // getDeleteUsers is used directly, so the config must return a list; the shared delete
        // config is replaced only when that list is non-empty, otherwise an earlier list stays in
        // place.
        if (!qnBleWspOption.getDeleteUsers().isEmpty()) {
            for (Integer index : qnBleWspOption.getDeleteUsers()) {
                VisitUser visitUser = new VisitUser();
                visitUser.setUserIndex(index);
                deleteData.add(visitUser);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(deleteData);
        }

        // These rules apply only when the caller supplied a user; the placeholder user built above
        // skips them.
        if (qnBleWspOption.getCurUser() != null) {
            if (qnBleWspOption.isVisitor()) {
                //游客配网
                user.setVisitorMode(true);
                user.setNeedSyncUserInfo(true);
            } else {
                // Forced registration clears the index so the scale assigns one, and requires a
                // secret from 1 to 9999: 0 or 10000 is rejected with ERROR_WSP_USER_SECRET.
                if (qnBleWspOption.isRegist()) {
                    //强制新注册
                    user.setUserIndex(-1);
                    if (qnBleWspOption.getCurUser().getSecret() < 1 || qnBleWspOption.getCurUser().getSecret() > 9999) {
                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--传入的用户secret错误：" + qnBleWspOption.getCurUser().getSecret());
                        callback.onResult(CheckStatus.ERROR_WSP_USER_SECRET.getCode(), CheckStatus.ERROR_WSP_USER_SECRET.getMsg());
                        return;
                    }
                } else {
                    if (!user.isVisitorMode()) {
                        // An existing user must sit in one of the slots 1 to 8; index 0 or 9 is
                        // rejected with ERROR_WSP_USER_INDEX.
                        if (qnBleWspOption.getCurUser().getIndex() < 1 || qnBleWspOption.getCurUser().getIndex() > 8) {
                            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--QNWspConfig中传入的用户index错误：" + qnBleWspOption.getCurUser().getIndex());
                            callback.onResult(CheckStatus.ERROR_WSP_USER_INDEX.getCode(), CheckStatus.ERROR_WSP_USER_INDEX.getMsg());
                            return;
                        }
                        // Changing an existing user's data turns on sync so the new values are
                        // written to the scale.
                        if (qnBleWspOption.isChange()) {
                            user.setNeedSyncUserInfo(true);
                        }
                    }
                }
            }
        }

        QNWiFiConfig wifiConfig = qnBleWspOption.getWifiConfig();
        // Without a WiFi config the scale is started with no WiFi info; with one, every check
        // below must pass before any service starts.
        if (wifiConfig != null) {

            if (TextUtils.isEmpty(qnBleWspOption.getWifiConfig().getSsid())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice-wifi 配置名称为null");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (TextUtils.isEmpty(qnBleWspOption.getWifiConfig().getServeUrl()) && TextUtils.isEmpty(qnBleWspOption.getDataUrl())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice-dataUrl和ServeUrl 均为空");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            // When only dataUrl is given it is copied into the caller's own WiFi config as the
            // server URL, so the caller's object changes.
            if (TextUtils.isEmpty(qnBleWspOption.getWifiConfig().getServeUrl()) && !TextUtils.isEmpty(qnBleWspOption.getDataUrl())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice-将dataUrl赋值给ServeUrl");
                qnBleWspOption.getWifiConfig().setServeUrl(qnBleWspOption.getDataUrl());
            }

            if (TextUtils.isEmpty(qnBleWspOption.getOtaUrl())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice-otaUrl 为空");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (TextUtils.isEmpty(qnBleWspOption.getEncryption())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice-encryption 为空");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            // The encryption key must be exactly 16 characters; 15 or 17 are both rejected with
            // ERROR_ILLEGAL_ARGUMENT.
            if (qnBleWspOption.getEncryption().length() != 16) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice-encryption密钥长度错误，长度应该为16");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }

            // Kept in the field as well as attached to the scale, replacing settings from any
            // earlier call.
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(qnBleWspOption.getEncryption());
            wifiInfo.setFotaUrl(qnBleWspOption.getOtaUrl());
            wifiInfo.setServerUrl(qnBleWspOption.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(qnBleWspOption.getWifiConfig().getPwd());
            wifiInfo.setWifiName(qnBleWspOption.getWifiConfig().getSsid());
            // 只记录WiFi名称，不把密码和密钥写进日志
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice-设置的WiFi信息为：" + qnBleWspOption.getWifiConfig().getSsid());
            scale.setWspWiFIInfo(wifiInfo);
        } else {
            scale.setWspWiFIInfo(null);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice-配网信息为空");
        }
        // This path always starts ScaleWspBleService; unlike connectUserScaleDevice it has no VA
        // branch.
        ScaleWspBleService.start(appContext, scale, user);
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--开启wsp蓝牙体脂秤连接服务");
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.log("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * Follows connectWspDevice's checks but keeps the device's own scale category, can derive
     * deletions from a list of registered users, needs a server URL in the WiFi config, and routes
     * VA devices to their own service.
     */
    public void connectUserScaleDevice(QNBleDevice device, QNUserScaleConfig qnBleWspOption, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--callback==null");
            return;
        }
        if (!sdkReady) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (qnBleWspOption == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (device.getDeviceType() != 140) {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice--设备异常，该方法只支持用户管理秤：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            return;
        }
        if (!qnBleWspOption.isVisitor() && qnBleWspOption.isChange() && qnBleWspOption.isRegist()) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice-isChange属性和isRegist属性，只允许其中一个为true");
            callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            return;
        }

        if (dataReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        } else if (scaleReceiver == null) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // As in connectWspDevice, an OTA config needs the OTA receiver from setQNBleOTAListener.
        QNBleOTAConfig qnBleOTAConfig = qnBleWspOption.getOtaConfig();
        if (qnBleOTAConfig != null && otaReceiver == null) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice--mQNBleOTAEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (!checkBleEnvironment(callback)) {
            return;
        }

        QNUser qnUser = qnBleWspOption.getCurUser();

        BleUser user = null;
        if (qnUser == null) {
            user = new BleUser();
            user.setVisitorMode(false);
            user.setNeedSyncUserInfo(false);
            user.setUserIndex(-1);
            user.setUserKey(-1);
            user.setBirthday(new Date());
            qnUser = new QNUser();
            qnUser.initWithBleUser(user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice--未设置用户信息直接进行配网");
        } else {
            user = qnUser.toBleUser(qnUser);
        }

        // Recorded before the algorithm check, so a shape and goal failure leaves this device and
        // user set.
        connectedDevice = device;
        currentUser = qnUser;

        if (connectionReceiver != null) {
            connectionReceiver.setDevice(device);
        }
        if (dataReceiver != null) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(qnUser);
        }
        if (scaleReceiver != null) {
            scaleReceiver.addDevice(device);
            scaleReceiver.setUser(qnUser);
        }
        if (otaReceiver != null) {
            otaReceiver.setDevice(device);
        }
        QNConfig config = SdkConfigManager.getInstance().getConfig();
        int configUnit = 0;
        if (config != null) {
            configUnit = config.getUnit();
        }
        int unit = UnitConverter.toScaleUnit(configUnit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale scale = new BleScale();
        int algorithm = AlgorithmUtils.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }
        //用户设置了有效的selfhood时优先使用
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "selfhood:" + qnUser.getSelfhood() + " fmf: " + FileDataHolder.fmf);
        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        scale.setResistanceDisrupt(true);
        scale.setSupportBow(device.isSupportBow());
        scale.setDelayScreenOff(qnBleWspOption.isDelayScreenOff());
        scale.setReadSN(qnBleWspOption.isReadSN());
        scale.setSupportWSPReadSN(device.isSupportReadSN());

        if (qnBleOTAConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(qnBleOTAConfig.getOTAData());
            wspOTAInfo.setOTAVer(qnBleOTAConfig.getOTAVer());
            scale.setWspOTAInfo(wspOTAInfo);
        }
        scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());

        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice--秤类型:" + device.getDeviceType());
        // Unlike connectWspDevice, the device's own category is kept, which deleteScaleUsers later
        // uses to choose a service.
        scale.setScaleCategory(device.getScaleCategory());
        user.setAlgorithm(AlgorithmUtils.toWspAlgorithm(user.getAthleteType(), algorithm));
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + user.getAlgorithm());
        if (device.isSupportEightElectrodes()) {
            scale.setSupportWSPEight(true);
            user.setAlgorithm(7);
        }
        // Slots 1 to 8 missing from the registered list are marked for deletion; with users at 1
        // and 3, slots 2, 4, 5, 6, 7 and 8 are sent.
        if (qnBleWspOption.getUserlist() != null) {
            List<Integer> userIndex = new ArrayList<>();
            for (QNUser registeredUser : qnBleWspOption.getUserlist()) {
                userIndex.add(registeredUser.getIndex());
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "当前已注册用户坑位" + registeredUser.getIndex());
            }
            List<Integer> deleteIndexes = new ArrayList<>();
            for (Integer index : Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8)) {
                if (!userIndex.contains(index)) {
                    deleteIndexes.add(index);
                }
            }
            List<VisitUser> needDelete = new ArrayList<>();
            for (Integer index : deleteIndexes) {
                VisitUser visitUser = new VisitUser();
                visitUser.setUserIndex(index);
                needDelete.add(visitUser);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "当前需删除的用户坑位" + index);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(needDelete);
        }

        // A non-empty explicit list replaces the one derived above, so with deleteUsers [5] only
        // slot 5 is deleted.
        if (!qnBleWspOption.getDeleteUsers().isEmpty()) {
            List<VisitUser> deleteData = new ArrayList<>();
            for (Integer index : qnBleWspOption.getDeleteUsers()) {
                VisitUser visitUser = new VisitUser();
                visitUser.setUserIndex(index);
                deleteData.add(visitUser);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(deleteData);
        }

        if (qnBleWspOption.getCurUser() != null) {
            if (qnBleWspOption.isVisitor()) {
                //游客配网
                user.setVisitorMode(true);
                user.setNeedSyncUserInfo(true);
            } else {
                if (qnBleWspOption.isRegist()) {
                    //强制新注册
                    user.setUserIndex(-1);
                    // Same 1 to 9999 secret range as connectWspDevice, but reported with
                    // ERROR_USER_SECRET.
                    if (qnBleWspOption.getCurUser().getSecret() < 1 || qnBleWspOption.getCurUser().getSecret() > 9999) {
                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice--传入的用户secret错误：" + qnBleWspOption.getCurUser().getSecret());
                        callback.onResult(CheckStatus.ERROR_USER_SECRET.getCode(), CheckStatus.ERROR_USER_SECRET.getMsg());
                        return;
                    }
                } else {
                    if (!user.isVisitorMode()) {
                        // Same 1 to 8 slot range as connectWspDevice, reported with
                        // ERROR_USER_INDEX.
                        if (qnBleWspOption.getCurUser().getIndex() < 1 || qnBleWspOption.getCurUser().getIndex() > 8) {
                            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice--QNWspConfig中传入的用户index错误：" + qnBleWspOption.getCurUser().getIndex());
                            callback.onResult(CheckStatus.ERROR_USER_INDEX.getCode(), CheckStatus.ERROR_USER_INDEX.getMsg());
                            return;
                        }
                        if (qnBleWspOption.isChange()) {
                            user.setNeedSyncUserInfo(true);
                        }
                    }
                }
            }
        }

        QNWiFiConfig wifiConfig = qnBleWspOption.getWifiConfig();
        if (wifiConfig != null) {

            if (TextUtils.isEmpty(qnBleWspOption.getWifiConfig().getSsid())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice-wifi 配置名称为null");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            // This path has no dataUrl fallback, so the WiFi config's own server URL must be set.
            if (TextUtils.isEmpty(qnBleWspOption.getWifiConfig().getServeUrl())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice-dataUrl 为空");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }

            if (TextUtils.isEmpty(qnBleWspOption.getOtaUrl())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice-otaUrl 为空");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (TextUtils.isEmpty(qnBleWspOption.getEncryption())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice-encryption 为空");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (qnBleWspOption.getEncryption().length() != 16) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice-encryption密钥长度错误，长度应该为16");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }

            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(qnBleWspOption.getEncryption());
            wifiInfo.setFotaUrl(qnBleWspOption.getOtaUrl());
            wifiInfo.setServerUrl(qnBleWspOption.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(qnBleWspOption.getWifiConfig().getPwd());
            wifiInfo.setWifiName(qnBleWspOption.getWifiConfig().getSsid());
            // 只记录WiFi名称，不把密码和密钥写进日志
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice-设置的WiFi信息为：" + qnBleWspOption.getWifiConfig().getSsid());
            scale.setWspWiFIInfo(wifiInfo);
        } else {
            scale.setWspWiFIInfo(null);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice-配网信息为空");
        }
        // VA devices get the caller's fat-measurement and long-lasting choices in a VaCustomConfig
        // before ScaleVAManagerService connects.
        if (device.isVaScale()) {
            VaCustomConfig vaCustomConfig = new VaCustomConfig();
            vaCustomConfig.setCloseMeasureFat(qnBleWspOption.isCloseMeasureFat());
            vaCustomConfig.setEffectDurable(qnBleWspOption.isLongTimeValid());
            user.setVaCustomConfig(vaCustomConfig);
            ScaleVAManagerService.getInstance(appContext).startConnect(appContext, scale, user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice--开启va蓝牙体脂秤连接服务");
        } else {
            ScaleWspBleService.start(appContext, scale, user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice--开启wsp蓝牙体脂秤连接服务");
        }
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.log("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice--蓝牙连接服务开启成功,开始连接");
    }


    /**
     * Delegates to disconnectByMac once the SDK is ready and a device is given.
     */
    public void disconnectDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "disconnectDevice--callback==null");
            return;
        }
        if (!sdkReady) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "disconnectDevice--未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (device == null) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "disconnectDevice--设置断开的设备为Null");
            return;
        }
        disconnectByMac(device.getMac(), callback);
    }

    /**
     * Delegates to disconnectByMac once the SDK is ready and the mac is non-empty.
     */
    public void disconnectDevice(@NonNull String deviceMac, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "disconnectDevice--callback==null");
            return;
        }
        if (!sdkReady) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "disconnectDevice--还未初始化就调用了此方法");
            return;
        }
        if (TextUtils.isEmpty(deviceMac)) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "设置断开的设备mac为Null");
            return;
        }
        disconnectByMac(deviceMac, callback);
    }

    /**
     * Picks the stop call from the device that the connect methods recorded; macs are compared
     * with equals, so "AA:BB" and "aa:bb" do not match and the second gives
     * ERROR_ILLEGAL_ARGUMENT.
     */
    private void disconnectByMac(String mac, QNResultCallback callback) {
        // The kitchen device's own mac stops the kitchen manager; any other mac goes on to the
        // connected device.
        if (kitchenDevice != null && mac.equals(kitchenDevice.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "disconnectDevice--断开蓝牙厨房秤的连接");
            ScaleFoodietManager.getInstance(appContext).stopConnect();
        } else if (connectedDevice == null) {
            // With nothing connected there is nothing to stop, so the call answers OK at once.
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "disconnectDevice--还没有设置连接设备就调用断开连接");
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        } else {
            if (!mac.equals(connectedDevice.getMac())) {
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "disconnectDevice--设置断开的设备不是当前连接的设备");
                return;
            }
            // Type 120 that is not one-to-one was started through ScaleBroadcastService, so that
            // service alone is stopped.
            if(connectedDevice.getDeviceType()==120&&!connectedDevice.getOneToOne()){
                ScaleBroadcastService.stop(appContext);
            }else if (connectedDevice.getDeviceType() == 140) {
                if (connectedDevice.isVaScale()) {
                    ScaleVAManagerService.getInstance(appContext).stopConnect();
                } else {
                    ScaleWspBleService.stop(appContext);
                }
            }else if (connectedDevice.getDeviceType() == 160) {
                HeightScaleBleService.stop(appContext);
            } else {
                // Everything else, including one-to-one devices that were started through
                // ScaleBroadcastService, stops all three services so whichever one is running
                // ends.
                ScaleBleService.stop(appContext);
                ScaleBroadcastService.stop(appContext);
                ScaleFoodietManager.getInstance(appContext).stopConnect();
            }
        }
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "disconnectDevice方法调用");
        // The field is cleared and OK reported 200 ms later on the handler's thread; a device
        // recorded in the meantime by another connect is cleared too.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectedDevice = null;
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
        }, 200);
    }

    /**
     * Needs BLE support and a ready SDK; a null listener is only logged, so an existing listener
     * stays attached.
     */
    public void setBleConnectionChangeListener(QNBleConnectionChangeListener connectionChangeListener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "setBleConnectionChangeListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (!sdkReady) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "setBleConnectionChangeListener--还未初始化就调用了此方法");
            return;
        }
        if (connectionChangeListener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "setBleConnectionChangeListener--listener==null");
            return;
        }
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "setBleConnectionChangeListener--设置连接状态监听");
        // The receiver exists once initSdk or setBleStateListener has run; it is also given the
        // current device so events are matched to it.
        if (connectionReceiver != null) {
            connectionReceiver.setConnectionChangeListener(connectionChangeListener);
            connectionReceiver.setDevice(connectedDevice);
        }
    }

    /**
     * Unsupported hardware and missing permission are reported through the listener itself, and in
     * those cases no receiver is touched.
     */
    public void setBleStateListener(QNBleStateListener bleStateListener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "setBleStateListener--手机设备不支持蓝牙BLE");
            if (bleStateListener != null) {
                bleStateListener.onBleSystemState(QNBLEState.Unsupported);
            }
            return;
        }
        if (!BleUtils.hasBlePermission(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "setBleStateListener--手机未打开蓝牙权限");
            if (bleStateListener != null) {
                bleStateListener.onBleSystemState(QNBLEState.Unauthiorized);
            }
            return;
        }
        if (bleStateListener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "setBleStateListener--listener==null");
            if (stateReceiver != null) {
                // The receiver was registered on the Context, so it is unregistered there rather
                // than through LocalBroadcastManager.
                appContext.unregisterReceiver(stateReceiver);
                stateReceiver = null;
            }
            return;
        }
        // A receiver unregistered by a null listener, or not yet registered by initSdk, is registered anew.
        if (stateReceiver == null) {
            // registerBaseReceivers also registers the connection receiver when it is missing, so
            // this call can set up both.
            registerBaseReceivers();
        }
        stateReceiver.setStateListener(bleStateListener);
    }

    /**
     * Has no sdkReady check, so it can be called before initSdk finishes; both receivers are
     * replaced together.
     */
    public void setDataListener(QNScaleDataListener dataListener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "setDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (dataListener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "setDataListener--listener==null");
            if (dataReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataReceiver);
                dataReceiver = null;
            }
            if (scaleReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(scaleReceiver);
                scaleReceiver = null;
            }
        } else {
            QNLogUtils.log("QNBleApi-qnsdkX-2.7.2", "setDataListener--设置蓝牙数据监听");
            if (dataReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataReceiver);
            }
            if (scaleReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(scaleReceiver);
            }
            // 数据监听
            dataReceiver = new DataEventReceiver(connectedDevice, currentUser, dataListener);
            registerDataReceivers();
            QNLogUtils.log("QNBleApi-qnsdkX-2.7.2", "setDataListener--设置秤事件监听");
            scaleReceiver = new ScaleEventReceiver(connectedDevice, currentUser, dataListener);
            registerScaleReceivers();
        }
    }

    /**
     * A null listener unregisters and clears the kitchen receiver, after which
     * connectBleKitchenDevice refuses to connect.
     */
    public void setKitchenDataListener(QNBleKitchenDataListener qnBleKitchenDataListener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "setKitchenDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (qnBleKitchenDataListener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "setKitchenDataListener--listener==null");
            if (kitchenReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(kitchenReceiver);
                kitchenReceiver = null;
            }
        } else {
            QNLogUtils.log("QNBleApi-qnsdkX-2.7.2", "setKitchenDataListener--设置蓝牙数据监听");
            kitchenReceiver = new KitchenEventReceiver(qnBleKitchenDataListener);
            // The kitchen receiver listens for food-scale data, connection state and errors.
            final IntentFilter filter = new IntentFilter("com.qingniu.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA");
            filter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
            filter.addAction("com.qingniu.ble.BROADCAST_ERROR");
            LocalBroadcastManager.getInstance(appContext).registerReceiver(kitchenReceiver, filter);
        }
    }


    /**
     * A null listener removes the OTA receiver, after which connects that pass an OTA config are
     * refused.
     */
    public void setQNBleOTAListener(QNBleOTAListener qnBleOTAListener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "setQNBleOTAListener--手机设备不支持蓝牙BLE");
            return;
        }

        if (qnBleOTAListener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "setQNBleOTAListener--listener==null");
            if (otaReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(otaReceiver);
                otaReceiver = null;
            }
        } else {
            QNLogUtils.log("QNBleApi-qnsdkX-2.7.2", "setQNBleOTAListener--设置蓝牙数据监听");

            otaReceiver = new OtaEventReceiver(qnBleOTAListener);
            // Upgrade start, upgrading, completion, failure, progress and errors all go to the OTA
            // receiver.
            final IntentFilter filter = new IntentFilter("action_ota_start");
            filter.addAction("action_ota_upgrading");
            filter.addAction("action_ota_completed");
            filter.addAction("action_ota_failed");
            filter.addAction("action_ota_progress");
            filter.addAction("com.qingniu.ble.BROADCAST_ERROR");
            LocalBroadcastManager.getInstance(appContext).registerReceiver(otaReceiver, filter);
        }
    }


    /**
     * The fallback QNConfig is not stored in SdkConfigManager, so changes made to it do not reach
     * the connect paths.
     */
    public QNConfig getConfig() {
        QNConfig config = SdkConfigManager.getInstance().getConfig();
        if (config != null) {
            return config;
        }
        return new QNConfig();
    }

    /**
     * The SDK unit is mapped to the scale unit before formatting, so the same conversion as the
     * connect methods applies.
     */
    public String convertWeightWithTargetUnit(double oriWeight, int unit) {
        int scaleUnit = UnitConverter.toScaleUnit(unit);
        return WeightFormatter.formatWeight(oriWeight, scaleUnit);
    }

    /**
     * This and the next overloads fill defaults and forward: level 0, SHAPE_NONE, GOAL_NONE,
     * clothes weight 0.0, index 0, secret 0 and no indicate config.
     */
    public QNUser buildUser(@NonNull String clientId, int height, @NonNull String gender, @NonNull Date birthDay, @NonNull QNResultCallback callback) {
        return buildUser(clientId, height, gender, birthDay, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String clientId, int height, @NonNull String gender, @NonNull Date birthDay, int level, @NonNull QNResultCallback callback) {
        return buildUser(clientId, height, gender, birthDay, level, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String clientId, int height, @NonNull String gender, @NonNull Date birthDay, @NonNull UserShape userShape, @NonNull UserGoal userGoal, @NonNull QNResultCallback callback) {
        return buildUser(clientId, height, gender, birthDay, 0, userShape, userGoal, 0.0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String clientId, int height, @NonNull String gender, @NonNull Date birthDay, int level, @NonNull UserShape userShape, @NonNull UserGoal userGoal, @NonNull QNResultCallback callback) {
        return buildUser(clientId, height, gender, birthDay, level, userShape, userGoal, 0.0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String clientId, int height, @NonNull String gender, @NonNull Date birthDay, int level, @NonNull UserShape userShape, @NonNull UserGoal userGoal, double clothesWeight, @NonNull QNResultCallback callback) {
        return buildUser(clientId, height, gender, birthDay, level, userShape, userGoal, clothesWeight, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String clientId, int height, @NonNull String gender, @NonNull Date birthDay, int level, @NonNull UserShape userShape, @NonNull UserGoal userGoal, double clothesWeight, int index, int secret, @NonNull QNResultCallback callback) {
        return buildUser(clientId, height, gender, birthDay, level, userShape, userGoal, clothesWeight, index, secret, null, callback);
    }

    /**
     * Checks run in a fixed order and the first failure returns null with its code on the
     * callback; on success the callback gets OK and the user is returned.
     */
    public QNUser buildUser(@NonNull String clientId, int height, @NonNull String gender, @NonNull Date birthDay, int level, @NonNull UserShape userShape, @NonNull UserGoal userGoal, double clothesWeight, int index, int secret, QNIndicateConfig qnIndicateConfig, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildUser--callback==null");
            return null;
        }
        if (!sdkReady) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildUser--还未初始化SDK就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (userShape == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildUser--userShape==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (userGoal == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildUser--userGoal==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (gender == null || !(gender.equals("male") || gender.equals("female"))) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildUser--设置gender异常;gender:" + gender);
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (clientId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildUser--userId==null");
            lastStatus = CheckStatus.ERROR_USER_ID_EMPTY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (birthDay == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildUser--birthDay==null");
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else {
            // A negative age from DateUtils.getAge is rejected with ERROR_USER_BIRTHDAY.
            int age = DateUtils.getAge(birthDay);
            if (age < 0) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildUser--设置birthDay异常;birthDay:" + DateUtils.formatDate(birthDay));
                lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
        }
        // Level is limited to 0 or 1; 2 is rejected with ERROR_USER_ATHLETE_TYPE.
        if (level != 0 && level != 1) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildUser--模式设置参数异常");
            lastStatus = CheckStatus.ERROR_USER_ATHLETE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // The same shape and goal match the connect methods use, so a user built here does not
        // fail that step later.
        if (AlgorithmUtils.matchAlgorithm(userShape, userGoal) == -1) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildUser--算法匹配失败:userShape:" + userShape.getCode() + ";userGoal:" + userGoal.getCode());
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (clothesWeight < 0.0) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildUser--clothesWeight小于0:" + clothesWeight);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // Index and secret only need to be non-negative here; connectWspDevice and
        // connectUserScaleDevice apply the narrower ranges 1 to 8 and 1 to 9999.
        if (index < 0) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildUser--index:" + index);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (secret < 0) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildUser--secret:" + secret);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        QNUser dataUser = new QNUser().build(clientId, height, gender, birthDay, level, userShape, userGoal,
                clothesWeight, index, secret, qnIndicateConfig);
        QNLogUtils.log("QNBleApi-qnsdkX-2.7.2", "构建用户:" + dataUser);
        callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
        return dataUser;
    }

    /**
     * On success the device is returned without a call to the callback; the callback hears only
     * failures.
     */
    public QNBleDevice buildDevice(@NonNull BluetoothDevice device, int rssi, @NonNull byte[] scanRecord, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildDevice--callback==null");
            return null;
        }
        if (!sdkReady) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (device == null || scanRecord == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildDevice--参数为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // initWithScanData returning null means the advertisement could not be read as a supported
        // device.
        QNBleDevice dataDevice = new QNBleDevice().initWithScanData(device, rssi, scanRecord);
        if (dataDevice == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildDevice--广播数据异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        return dataDevice;
    }

    /**
     * Has no readiness or argument checks; it builds a device from a model id and mac alone.
     */
    public QNBleDevice buildFlutterDevice(String modelId, String mac) {
        return new QNBleDevice().initWithModelIdAndMac(modelId, mac);
    }

    /**
     * The callback is used without a null check, so callers must pass one.
     */
    public QNBleBroadcastDevice buildBroadcastDevice(@NonNull BluetoothDevice device, int rssi, @NonNull byte[] scanRecord, @NonNull QNResultCallback callback) {
        if (!sdkReady) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // The raw advertisement is parsed into a ScanResult so the same scale checks used for
        // scanning apply here.
        ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
        ScanResult result = new ScanResult(device, record, rssi);
        int scaleType = ScaleBleUtils.checkScaleType(result);
        if (!ScaleBleUtils.isQNScale(result) || !ScanResultUtils.isSupportedResult(result)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildBroadcastDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // Only types 120 and 121 are accepted as broadcast devices; other recognised types get
        // ERROR_DEVICE_TYPE.
        boolean broadcast = scaleType == 121 || scaleType == 120;
        if (!broadcast) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildBroadcastDevice--不是广播秤");
            lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        QNBleBroadcastDevice dataDevice = new QNBleBroadcastDevice();
        dataDevice.buildData(appContext, result);
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return dataDevice;
    }

    public QNBleKitchenDevice buildKitchenDevice(@NonNull BluetoothDevice device, int rssi, @NonNull byte[] scanRecord, @NonNull QNResultCallback callback) {
        if (!sdkReady) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildKitchenDevice--还未初始化就调用了此方法");
            return null;
        }
        ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
        ScanResult result = new ScanResult(device, record, rssi);
        int scaleType = ScaleBleUtils.checkScaleType(result);
        if (!ScaleBleUtils.isQNScale(result) || !ScanResultUtils.isSupportedResult(result)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildKitchenDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // Type 123 builds the device with false and type 101 with true; any other type gets
        // ERROR_DEVICE_TYPE.
        boolean foodie = scaleType == 123;
        if (!foodie) {
            if (scaleType == 101) {
                QNBleKitchenDevice dataDevice = new QNBleKitchenDevice();
                dataDevice.buildData(result, true);
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return dataDevice;
            } else {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildKitchenDevice--不是厨房秤");
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
        }
        QNBleKitchenDevice dataDevice = new QNBleKitchenDevice();
        dataDevice.buildData(result, false);
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return dataDevice;
    }

    /**
     * Has no sdkReady check; type 140 is turned away, and only type 100 with WiFi support is
     * registered.
     */
    public void registerWiFiBleDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback callback) {
        if (device.getDeviceType() == 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2",  "connectDeviceSetWiFi--设备异常，该方法不支持用户管理秤：" + status.getMsg());
            return;
        }

        if (device.getDeviceType() == 100 && device.isSupportWifi()) {
            // A mac already in registeredMacs answers OK without a new request.
            if(registeredMacs.size()>0&&registeredMacs.contains(device.getMac())){
                lastStatus=CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
            try {
                // The request runs in WifiRegisterTask with the appId, mac and model id; only an
                // exception while starting it is caught here.
                new WifiRegisterTask(this,callback,registeredMacs).execute(appId, device.getMac(), device.getModeId());

            } catch (Exception e) {
                e.printStackTrace();
                lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "registerWiFiBleDevice--注册请求异常：" + e.toString());
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }

        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "registerWiFiBleDevice--设备异常，非双模称：" + status.getMsg());
        }

    }

    public void connectDeviceSetWiFi(QNBleDevice device, QNUser qnUser, QNWiFiConfig wiFiConfig, QNResultCallback callback) {

        // For type 140 the call is refused with ERROR_WIFI_PARAMS when checkServerVail returns
        // true.
        if (device.getDeviceType() == 140) {
            boolean isServerEmpty = wiFiConfig.checkServerVail();
            if (isServerEmpty) {
                CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
                callback.onResult(status.getCode(), status.getMsg());
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDeviceSetWiFi--参数错误，是wsp双模秤，但是wifi信息不对：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg() + "  serveUrl：" + wiFiConfig.getServeUrl()
                );
                return;
            }
        }

        if (!device.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDeviceSetWiFi--设备异常，非双模称：" + status.getMsg());
            return;
        }

        // Password and SSID must both pass before the WiFi config is stored and the connection
        // starts.
        boolean isPwdValid = wiFiConfig.checkPWDVail();
        boolean isSsidValid = wiFiConfig.checkSSIDVail();

        // setWiFiConfig must come before connectDevice, because connectDevice reads the config
        // back for type 140. connectionReceiver exists only after initSdk or setBleStateListener.
        if (isPwdValid && isSsidValid) {
            connectionReceiver.setWiFiConfig(wiFiConfig);
            connectDevice(device, qnUser, callback);
            return;
        }

        CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
        callback.onResult(status.getCode(), status.getMsg());
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectDeviceSetWiFi--参数错误：" + status.getMsg());
    }

    /**
     * A wrapper is always installed; with a null listener it drops log text, and it reports 1 from
     * maxFileSave.
     */
    public void setLogListener(QNLogListener listener) {
        QNExternalLogManager.getInstance().setQnExternalLogListener(new QNExternalLogListener() {
            @Override
            public int maxFileSave() {
                return 1;
            }

            @Override
            public void onExternalLog(String text) {
                if (listener != null) {
                    listener.onLog(text);
                }
            }
        });
    }


    /**
     * Prepares the same device, user, unit and algorithm state as connectDevice but starts no
     * service and skips the Bluetooth environment check; the returned handler is driven by the
     * caller's delegate.
     */
    public QNBleProtocolHandler buildProtocolHandler(QNBleDevice device, QNUser user, QNBleProtocolDelegate delegate, @NonNull QNResultCallback callback) {
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildProtocolHandler---------------");
        if (!sdkReady) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildProtocolHandler------还未初始化就调用了此方法");
            return null;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildProtocolHandler--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (user == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildProtocolHandler--user==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (delegate == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildProtocolHandler--delegate==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }


        if (dataReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildProtocolHandler--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else if (scaleReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildProtocolHandler--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        BleUser bleUser = user.toBleUser(user);
        if (bleUser == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildProtocolHandler--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // Recorded before the algorithm check, so a failure there still leaves this device and
        // user set.
        connectedDevice = device;
        currentUser = user;

        if (dataReceiver != null) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(user);
        }
        if (scaleReceiver != null) {
            scaleReceiver.addDevice(device);
            scaleReceiver.setUser(user);
        }

        QNConfig config = SdkConfigManager.getInstance().getConfig();
        int configUnit = 0;
        if (config != null) {
            configUnit = config.getUnit();
        }

        int unit = UnitConverter.toScaleUnit(configUnit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale scale = new BleScale();

        int algorithm = AlgorithmUtils.matchAlgorithm(user.getUserShape(), user.getUserGoal());

        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "buildProtocolHandler--匹配算法失败:" + lastStatus.getMsg());
            return null;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }
        //用户设置了有效的selfhood时优先使用
        if (user.isSelfhoodValid()) {
            algorithm = user.getSelfhood();
        }

        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        // Categories here: type 160 gives 126, WiFi-capable gives 130, anything else 100.
        if (device.getDeviceType() == 160) {
            scale.setScaleCategory(126);
        } else if (device.isSupportWifi()) {
            scale.setScaleCategory(130);
        } else {
            scale.setScaleCategory(100);
        }
        scale.setModelId(device.getModeId());

        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return new QNBleProtocolHandler(scale, bleUser, device, delegate, appContext);
    }

    public void setNotificationInfo(@NonNull String title, @NonNull String content, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "setNotificationInfo--callback==null");
            return;
        }
        // Before readiness it reports lastStatus unchanged, which may be any earlier error, not
        // necessarily ERROR_NOT_INIT_SDK.
        if (!sdkReady) {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "setNotificationInfo--" + lastStatus.getMsg());
            return;
        }
        notificationTitle = title;
        notificationContent = content;
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * Has no sdkReady check; FileDataHolder must allow physique calculation or the result is null.
     */
    public QNScaleData physiqueCalculation(QNUser user, int userArea, double weight, Date date) {
        if (!FileDataHolder.isSupportPhysiqueCalculation()) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "当前配置不支持体质推算");
            return null;
        }
        BleUser tempUser = user.toBleUser(user);

        BleScaleData data = new BleScaleData();
        data.setWeight(weight);
        data.setMeasureTime(date);
        // The area type picks the value given to initWithAthlete: 8 for AreaTypeAsia, otherwise 1.
        int type = 1;
        if (userArea == QNAreaType.AreaTypeAsia.getCode()) {
            type = 8;
        }
        data.initWithAthlete(type, tempUser.getHeight(), tempUser.calcAge(), tempUser.getGender(), tempUser.getAthleteType());

        return new QNScaleData().convertDataWithPhysiqueCalculation(data);
    }

    public QNScaleData generateScaleData(@NonNull QNUser user, String modelId, double weight, int resistance50,
                                         int resistance500, int heartRate, String hmac, Date measureTime) {
        QNScaleStoreData tempData = new QNScaleStoreData();
        // The hmac passes through NewUtils.jiem and the result is read as JSON; a null result, or
        // any required field missing, ends with null.
        String dataJson = NewUtils.jiem(hmac);
        QNLogUtils.error("dataJson=", dataJson);
        if (dataJson == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "hmac 不合法，无法进行解析");
            return null;
        }
        JSONObject obj;
        try {
            obj = new JSONObject(dataJson);
            String hModel_id = obj.getString("model_id");
            double hWeight = obj.getDouble("weight");
            Object hMeasureTime = obj.get("measure_time");
            int hResistance_50 = obj.getInt("resistance_50");
            int hResistance_500 = obj.getInt("resistance_500");
            int hHeartRate = obj.getInt("heart_rate");

            String hMac = "";
            // mac and category are optional, defaulting to "" and 0.
            if (obj.has("mac")) {
                hMac = obj.getString("mac");
            }
            int hCategory = 0;
            if (obj.has("category")) {
                hCategory = obj.getInt("category");
            }

            // hWeight is compared with == on doubles, so the weight must be
            // bit-for-bit equal to the decoded value. 60.0 passes against 60.0, but a value that
            // differs only by float rounding does not.
            if (hWeight != weight) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "体重不一致" + ",weight=" + weight + ",hWeight=" + hWeight);
                return null;
            }

            String timeStr;
            // A string measure time is compared with measureTime formatted as "yyyy-MM-dd
            // HH:mm:ss" in the default time zone; otherwise with whole seconds, so 5,999 ms gives
            // "5".
            if (hMeasureTime instanceof String) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                timeStr = format.format(measureTime);
            } else {
                timeStr = String.valueOf(measureTime.getTime() / 1000);
            }

            if (!String.valueOf(hMeasureTime).equalsIgnoreCase(timeStr)) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "上传时间不一致" + ",measureTime=" + timeStr + ",hMeasureTime=" + hMeasureTime);
                return null;
            }

            if (TextUtils.isEmpty(hModel_id) || !hModel_id.equals(modelId)) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "服务器返回设备型号为空或者与modelId不一致" + ",hModel_id=" + hModel_id + "modeId： " + modelId);
                return null;
            }
            if (hHeartRate != heartRate) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "心率不一致" + ",heartRate=" + heartRate + ",hHeartRate=" + hHeartRate);
                return null;
            }

            // The resistances are ints, so any difference of 1 or more exceeds 0.5 and fails, and
            // only equal values pass.
            if (Math.abs(resistance50 - hResistance_50) > 0.5
                    || Math.abs(resistance500 - hResistance_500) > 0.5) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "阻抗不一致" + ",resistance=" + resistance50 + ",hResistance_50=" + hResistance_50);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "阻抗不一致" + ",secResistance=" + resistance500 + ",hResistance_500=" + hResistance_500);
                return null;
            }

            QNBleDevice device = new QNBleDevice().initWithModelIdAndMac(modelId, hMac);
            tempData.setUser(user);
            tempData.setWeight(weight);
            // With resistance50 500 and resistance500 450: secondResistance 750, first 1350 - 750
            // = 600, hrr 750 - 450 = 300; with 301 and 400, 748.5 rounds half up to 749 and 51.5
            // to 52.
            double secondResistance = 1.5 * resistance50;
            // Going through String.valueOf rounds the decimal text of the double rather than its
            // binary expansion.
            int firstResistance = new BigDecimal(String.valueOf(3 * resistance500 - secondResistance)).setScale(0,
                    BigDecimal.ROUND_HALF_UP).intValue();
            int hrr = new BigDecimal(String.valueOf(secondResistance - resistance500)).setScale(0,
                    BigDecimal.ROUND_HALF_UP).intValue();
            tempData.setResistance50(firstResistance);
            tempData.setResistance500(hrr);
            tempData.setHeartRate(heartRate);
            tempData.setCategory(hCategory);
            tempData.setBleDevice(device);
            return tempData.generateScaleData();
        } catch (JSONException e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "generateScaleData 加密字符串解析错误:" + e.getMessage());
        }
        return null;
    }

    /**
     * Returns the enum ordinal, so the numbers follow QNBLEState's declaration order; if reading
     * the adapter throws, the result is Unknown.
     */
    @SuppressLint("MissingPermission")
    public int getCurSystemBleState() {
        if (!BleUtils.isSupportBLE(appContext)) {
            return QNBLEState.Unsupported.ordinal();
        }
        if (!BleUtils.hasBlePermission(appContext)) {
            return QNBLEState.Unauthiorized.ordinal();
        }
        try {
            if (BleUtils.getBluetoothAdapter(appContext).isEnabled()) {
                return QNBLEState.PoweredOn.ordinal();
            }
            if (!BleUtils.getBluetoothAdapter(appContext).isEnabled()) {
                return QNBLEState.PoweredOff.ordinal();
            }
        } catch (Exception e) {
            // 获取蓝牙状态失败时返回Unknown
        }
        return QNBLEState.Unknown.ordinal();
    }

    /**
     * Uses its own receiver and the kitchen manager, and records kitchenDevice rather than
     * connectedDevice, so disconnectByMac can tell the two apart.
     */
    public void connectBleKitchenDevice(@NonNull QNBleKitchenDevice kitchenDevice, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectBleKitchenDevice--callback==null");
            return;
        }
        if (!sdkReady) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectBleKitchenDevice");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectBleKitchenDevice--" + lastStatus.getMsg());
            return;
        }
        if (kitchenDevice == null || TextUtils.isEmpty(kitchenDevice.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectBleKitchenDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (kitchenReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectBleKitchenDevice--mKitchenEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!checkBleEnvironment(callback)) {
            return;
        }
        this.kitchenDevice = kitchenDevice;
        kitchenReceiver.setDevice(kitchenDevice);
        BleScale scale = new BleScale();
        scale.setMac(kitchenDevice.getMac());
        // Category 101 is also the type buildKitchenDevice marks with true.
        scale.setScaleCategory(101);
        ScaleFoodietManager.getInstance(appContext).startConnect(scale);
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectBleKitchenDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * Stores the config as given, with no checks.
     */
    public void setBleKitchenDeviceConfig(QNBleKitchenConfig qnBleKitchenConfig) {
        KitchenConfigManager.getInstance().setConfig(qnBleKitchenConfig);
    }


    /**
     * va合体秤用户管理功能api：
     * 恢复出厂设置、切换用户、删除用户、更新识别体重、脂肪测量开关
     */
    public void restoreFactorySettingsCallback(QNResultCallback callback) {
        // The result of ScaleWspBleService.reset decides the answer; false is reported as
        // ERROR_DEVICE_TYPE.
        boolean result = ScaleWspBleService.reset(appContext);
        if (result) {
            callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
        } else {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        }
    }

    /**
     * Resolves the algorithm as the connect methods do and sends the user to the VA manager only;
     * without a connected device it answers ERROR_DEVICE_TYPE.
     */
    public void switchUserScaleUser(QNUser user, QNResultCallback callback) {
        if (connectedDevice == null) {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            return;
        }
        BleUser tempUser = user.toBleUser(user);
        int algorithm = AlgorithmUtils.matchAlgorithm(user.getUserShape(), user.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = connectedDevice.getDefaultAlgorithm();
        }
        //用户设置了有效的selfhood时优先使用
        if (user.isSelfhoodValid()) {
            algorithm = user.getSelfhood();
        }
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "selfhood:" + user.getSelfhood() + " fmf: " + FileDataHolder.fmf);
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "switchUserScaleUser--秤类型:" + connectedDevice.getDeviceType());
        tempUser.setAlgorithm(AlgorithmUtils.toWspAlgorithm(tempUser.getAthleteType(), algorithm));
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "switchUserScaleUser--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + tempUser.getAlgorithm());
        // Eight-electrode devices override the converted algorithm with 7, as in the connect
        // paths.
        if (connectedDevice.isSupportEightElectrodes()) {
            tempUser.setAlgorithm(7);
        }
        boolean result = ScaleVAManagerService.getInstance(appContext).switchUser(tempUser);
        if (result) {
            callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
        } else {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        }
    }

    public void deleteScaleUsers(List<Integer> userIndexes, QNResultCallback callback) {
        boolean result = false;
        if (connectedDevice != null) {
            // Routes on the connected device's scale category: 128 and 129 to the VA manager, 131
            // to ScaleWspBleService, 132 to ScaleNewWspService; any other category, or no device,
            // gives ERROR_DEVICE_TYPE.
            int type = connectedDevice.getScaleCategory();
            switch (type) {
                case 128:
                case 129:
                    result = ScaleVAManagerService.getInstance(appContext).deleteUser(userIndexes);
                    break;
                case 131:
                    result = ScaleWspBleService.deleteUser(appContext, userIndexes);
                    break;
                case 132:
                    result = ScaleNewWspService.deleteUser(appContext, userIndexes);
                    break;
            }
        }
        if (result) {
            callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
        } else {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        }
    }

    public void updateUserScaleIdentifyWeight(double weight, QNResultCallback callback) {
        boolean result = false;
        // Needs a current user; the VA manager's result decides OK or ERROR_DEVICE_TYPE.
        if (currentUser != null) {
            result = ScaleVAManagerService.getInstance(appContext).identifyWeight(weight);
        }
        if (result) {
            callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
        } else {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        }
    }

    public void setFatMeasurementSwitch(boolean isOpen, boolean isDataDisplay, QNResultCallback callback) {
        boolean result = false;
        // Needs a current user and a connected VA device; otherwise it answers ERROR_DEVICE_TYPE
        // without contacting the scale.
        if (currentUser != null && connectedDevice != null && connectedDevice.isVaScale()) {
            result = ScaleVAManagerService.getInstance(appContext).setFatMeasurementSwitch(isOpen, isDataDisplay);
        }
        if (result) {
            callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
        } else {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        }
    }

    /**
     * Checks BLE support, then that the adapter is on, then location permission unless the
     * location check is skipped; a false return means the callback has already been given the
     * reason.
     */
    private boolean checkBleEnvironment(@NonNull QNResultCallback callback) {
        if (!BleUtils.isSupportBLE(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "checkBle--不支持蓝牙BLE");
            return false;
        }
        if (!BleUtils.isEnable(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_CLOSED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "checkBle--没有开启蓝牙");
            return false;
        }
        QNConfig qnConfig = SdkConfigManager.getInstance().getConfig();
        boolean isNotCheckGPS = false;
        if (qnConfig != null) {
            isNotCheckGPS = qnConfig.isNotCheckGPS();
        }

        //api 31,无需定位权限
        if (appContext.getApplicationInfo().targetSdkVersion > 30 && Build.VERSION.SDK_INT > 30) {
            isNotCheckGPS = true;
        }

        if (!isNotCheckGPS) {
            if (!BleUtils.hasLocationPermission(appContext)) {
                lastStatus = CheckStatus.ERROR_LOCATION_PERMISSION;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "checkBle--没有定位权限");
                return false;
            }
            // Location services being off is only logged and does not fail the check; a missing
            // location permission does.
            if (!BleUtils.isLocationOpen(appContext)) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.7.2", "checkBle--没有开启定位功能，可能导致扫描不到设备");
            }
        }

        return true;
    }


}
