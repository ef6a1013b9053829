/*
 * Turns scale broadcast intents into callbacks on one listener: connection and Wi-Fi setup states,
 * user register, visit and delete results, identify-weight updates, serial number, location sync,
 * config, factory reset and user-info sync. Each intent's device address extra is looked up in a
 * map filled by the constructor and addDevice, and the callback fires only when the listener is
 * set and that address is a key. The receiver needs at least one device and a non-null user before
 * anything is handled. A successful registration writes the scale's user index into the shared
 * user object before passing it on.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.wsp.model.recieve.UserDefinedDeleteResult;
import com.qingniu.scale.wsp.model.recieve.UserDeleteResult;
import com.qingniu.scale.wsp.model.recieve.UserRegisterResult;
import com.qingniu.scale.wsp.model.recieve.UserVisitResult;
import com.qn.device.listener.QNScaleDataListener;
import com.qn.device.listener.QNUserScaleDataListener;
import com.qn.device.listener.QNWspScaleDataListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 蓝牙秤事件接收器
 */
public class ScaleEventReceiver extends BroadcastReceiver {

    /**
     * Keyed by each device's getMac() value, so adding a device whose MAC is already present
     * replaces the earlier entry; intents whose address is not a key produce no callback.
     */
    private Map<String, QNBleDevice> devices;
    /**
     * Shared user: the registration branch writes the returned user index into this object, so the
     * caller's instance is changed as well as the one passed to the callback.
     */
    private QNUser user;
    /**
     * May be null; every branch checks it, and the WSP-only and user-scale-only callbacks also
     * need the matching subtype.
     */
    private QNScaleDataListener listener;

    /**
     * 构造器
     *
     * @param device   蓝牙秤设备
     * @param user     QNUser 用户数据
     * @param listener 监听及时数据的接口
     */
    public ScaleEventReceiver(@NonNull QNBleDevice device, @NonNull QNUser user, QNScaleDataListener listener) {
        // The map is created even when device is null, so onReceive's empty check logs and drops
        // every broadcast until addDevice supplies one.
        this.devices = new HashMap<>();
        if (device != null) {
            this.devices.put(device.getMac(), device);
        }
        this.user = user;
        this.listener = listener;
    }

    /**
     * Null devices are ignored; a device with a MAC already in the map overwrites that entry.
     */
    public void addDevice(QNBleDevice device) {
        if (device != null) {
            this.devices.put(device.getMac(), device);
        }
    }

    /**
     * Accepts null, in which case onReceive logs and drops every broadcast until a non-null user
     * is set again.
     */
    public void setUser(QNUser user) {
        this.user = user;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // Checked before reading any extra, so with no devices even the connection-state
        // broadcasts are only logged.
        if (devices.isEmpty()) {
            QNLogUtils.logAndWrite("ScaleEventReceiver", "当前绑定的设备为null");
            return;
        }

        if (user == null) {
            QNLogUtils.logAndWrite("ScaleEventReceiver", "当前绑定的用户为null");
            return;
        }

        // Used as the lookup key for every devices.get call below; an intent for a scale not added
        // here falls through each branch without a callback.
        String mac = intent.getStringExtra("com.qingniu.ble.EXTRA_DEVICE_ADDRESS");
        // Actions not listed below match no case and are ignored without logging.
        switch (intent.getAction()) {
            // 接收连接状态
            case "com.qingniu.ble.BROADCAST_CONNECTION_STATE":
                // The default 0 matches none of the cases, so an intent without this extra does
                // nothing; only 20, 22 and 21 are handled, mapped to events 1, 2 and 3 in that
                // order.
                int connStatus = intent.getIntExtra("com.qingniu.ble.EXTRA_CONNECTION_STATE", 0);
                switch (connStatus) {
                    case 20:
                        // WiFi蓝牙秤正在设置WiFi
                        if (listener != null && devices.get(mac) != null) {
                            listener.onScaleEventChange(devices.get(mac), 1);
                        }
                        QNLogUtils.logAndWrite("ScaleEventReceiver", "蓝牙秤正在设置WIFI");
                        break;
                    case 22:
                        // WiFi蓝牙秤设置WiFi成功
                        if (listener != null && devices.get(mac) != null) {
                            listener.onScaleEventChange(devices.get(mac), 2);
                        }
                        QNLogUtils.logAndWrite("ScaleEventReceiver", "蓝牙秤设置WIFI成功");
                        break;
                    case 21:
                        // WiFi蓝牙秤设置WiFi失败
                        if (listener != null && devices.get(mac) != null) {
                            listener.onScaleEventChange(devices.get(mac), 3);
                        }
                        QNLogUtils.logAndWrite("ScaleEventReceiver", "蓝牙秤设置WIFI失败");
                        break;
                }
                break;

            // 用户管理秤用户注册结果
            case "com.qingniu.scale.constant.BROADCAST_GET_USER_REGISTER_DATA":
            // Both register actions carry the same extra and share one handler.
            case "com.qingniu.scale.constant.BROADCAST_VA_USER_REGISTER_DATA":
                UserRegisterResult userRegisterResult = intent.getParcelableExtra("com.qingniu.scale.constant.EXTRA_USER_REGISTER_DATA");
                if (userRegisterResult == null) {
                    QNLogUtils.logAndWrite("ScaleEventReceiver", "用户管理秤注册用户结果: userRegisterResult对象为null");
                    // Returning here has the same effect as break, since nothing follows the
                    // switch.
                    return;
                }

                // A success result reports event 4 and a failure reports event 5, for example
                // isSuccess false gives 5.
                if (listener != null && devices.get(mac) != null) {
                    if (userRegisterResult.isSuccess()) {
                        listener.onScaleEventChange(devices.get(mac), 4);
                    } else {
                        listener.onScaleEventChange(devices.get(mac), 5);
                    }

                    // The WSP subtype is tested first, so a listener implementing both interfaces
                    // only gets wspRegisterUserComplete; either way the user index is stored
                    // before the callback, so the listener sees the updated user.
                    if (listener instanceof QNWspScaleDataListener) {
                        if (userRegisterResult.isSuccess() && devices != null && user != null) {
                            user.setUserIndex(userRegisterResult.getUserIndex());
                            ((QNWspScaleDataListener) listener).wspRegisterUserComplete(devices.get(mac), user);
                        }
                    } else if (listener instanceof QNUserScaleDataListener) {
                        if (userRegisterResult.isSuccess() && devices != null && user != null) {
                            user.setUserIndex(userRegisterResult.getUserIndex());
                            ((QNUserScaleDataListener) listener).registerUserComplete(devices.get(mac), user);
                        }
                    }
                }
                // Logged even when the listener or device lookup skipped the callbacks.
                QNLogUtils.log("ScaleEventReceiver", "用户管理秤注册用户结果: " + userRegisterResult.isSuccess());
                break;

            // 用户管理秤用户访问结果
            case "com.qingniu.scale.constant.BROADCAST_GET_USER_VISIT_DATA":
            // Both visit actions share this handler and the same extra key.
            case "com.qingniu.scale.constant.BROADCAST_VA_USER_VISIT_DATA":
                UserVisitResult userVisitResult = intent.getParcelableExtra("com.qingniu.scale.constant.EXTRA_USER_VISIT_DATA");
                if (userVisitResult == null) {
                    QNLogUtils.logAndWrite("ScaleEventReceiver", "用户管理秤访问用户结果: userVisitResult 对象为null");
                    return;
                }

                if (listener != null && devices.get(mac) != null) {
                    // Only a visit result of exactly 1 counts as success (event 6); any other
                    // value, such as 0 or 2, reports event 7.
                    if (userVisitResult.getVisitResult() == 1) {
                        listener.onScaleEventChange(devices.get(mac), 6);
                    } else {
                        listener.onScaleEventChange(devices.get(mac), 7);
                    }
                }

                QNLogUtils.logAndWrite("ScaleEventReceiver", "用户管理秤用户访问结果: " + userVisitResult.getVisitResult());
                break;

            // WSP秤删除用户结果
            case "com.qingniu.scale.constant.BROADCAST_GET_USER_DELETE_DATA":
                UserDeleteResult userDeleteResult = intent.getParcelableExtra("com.qingniu.scale.constant.EXTRA_USER_DELETE_DATA");
                if (userDeleteResult == null) {
                    QNLogUtils.logAndWrite("ScaleEventReceiver", "WSP秤删除用户结果: UserDeleteResult 对象为null");
                    return;
                }

                if (listener != null && devices.get(mac) != null) {
                    // Result 1 reports event 8 and every other value reports 9; the custom delete
                    // branch below reuses the same two event codes.
                    if (userDeleteResult.getDeleteResult() == 1) {
                        listener.onScaleEventChange(devices.get(mac), 8);
                    } else {
                        listener.onScaleEventChange(devices.get(mac), 9);
                    }
                }

                QNLogUtils.logAndWrite("ScaleEventReceiver", "WSP秤删除用户结果: " + userDeleteResult.getDeleteResult());
                break;

            // 用户管理秤自定义删除用户结果
            case "com.qingniu.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA":
            // Shares the custom-delete extra key with the action above, and success is read from a
            // boolean rather than a numeric code.
            case "com.qingniu.scale.constant.BROADCAST_VA_USER_DELETE_DATA":
                UserDefinedDeleteResult userDefinedDeleteResult = intent.getParcelableExtra("com.qingniu.scale.constant.EXTRA_USER_DEFINED_DELETE_DATA");
                if (userDefinedDeleteResult == null) {
                    QNLogUtils.logAndWrite("ScaleEventReceiver", "用户管理秤自定义删除用户结果: UserDefinedDeleteResult 对象为null");
                    return;
                }

                if (listener != null && devices.get(mac) != null) {
                    if (userDefinedDeleteResult.isDeleteSuccess()) {
                        listener.onScaleEventChange(devices.get(mac), 8);
                    } else {
                        listener.onScaleEventChange(devices.get(mac), 9);
                    }
                }

                QNLogUtils.logAndWrite("ScaleEventReceiver", "用户管理秤自定义删除用户结果: " + userDefinedDeleteResult.isDeleteSuccess());
                break;

            // 更新标识体重
            case "com.qingniu.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT":
                // A missing extra reads as false, so it is reported as a failure (event 13) rather
                // than ignored.
                boolean res = intent.getBooleanExtra("com.qingniu.scale.constant.EXTRA_UPDATE_IDENTIFY_WEIGHT", false);
                if (listener != null && devices.get(mac) != null) {
                    if (res) {
                        listener.onScaleEventChange(devices.get(mac), 12);
                    } else {
                        listener.onScaleEventChange(devices.get(mac), 13);
                    }
                }
                break;

            // WSP 获取 WSP的SN
            case "com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_SN":
                // The serial string may be null if the extra is absent, and it is passed through
                // unchanged; listeners other than the WSP subtype get nothing.
                String sn = intent.getStringExtra("com.qingniu.scale.constant.EXTRA_GET_WSP_BOW_SN");
                if (listener != null && devices.get(mac) != null && listener instanceof QNWspScaleDataListener) {
                    ((QNWspScaleDataListener) listener).wspReadSnComplete(devices.get(mac), sn);
                }
                QNLogUtils.log("ScaleEventReceiver", "WSP秤获取SN结果: " + sn);
                break;

            // WSP 获取 WSP的地理位置信息
            case "com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION":
                // Defaults to false when the extra is missing, so the WSP listener then receives a
                // failed sync status.
                boolean locationStatus = intent.getBooleanExtra("com.qingniu.scale.constant.EXTRA_WSP_BOW_LOCATION", false);
                if (listener != null && devices.get(mac) != null && listener instanceof QNWspScaleDataListener) {
                    ((QNWspScaleDataListener) listener).wspLocationSyncStatus(devices.get(mac), locationStatus);
                }
                QNLogUtils.log("ScaleEventReceiver", "WSP秤同步地理位置结果: " + locationStatus);
                break;

            // 设置用户秤配置结果
            case "com.qingniu.scale.constant.BROADCAST_SET_USER_SCALE_CONFIG_RESULT":
                // True reports event 14 and false, including a missing extra, reports event 15.
                boolean setUserScaleConfigResult = intent.getBooleanExtra("com.qingniu.scale.constant.EXTRA_SET_USER_SCALE_CONFIG_RESULT", false);
                if (listener != null && devices.get(mac) != null) {
                    if (setUserScaleConfigResult) {
                        listener.onScaleEventChange(devices.get(mac), 14);
                    } else {
                        listener.onScaleEventChange(devices.get(mac), 15);
                    }
                }
                break;

            // WSP 获取 WSP的重置结果
            case "com.qingniu.scale.constant.BROADCAST_GET_WSP_RESET_RESULT":
                // Only the WSP listener is told; a missing extra reads as false and is passed on
                // as a failed reset.
                boolean reset = intent.getBooleanExtra("com.qingniu.scale.constant.EXTRA_GET_WSP_RESET_RESULT", false);
                if (listener != null && devices.get(mac) != null && listener instanceof QNWspScaleDataListener) {
                    ((QNWspScaleDataListener) listener).wspRestoreFactorySettings(devices.get(mac), reset);
                }
                break;

            // 同步用户信息完成
            case "com.qingniu.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE":
                if (listener != null && devices.get(mac) != null) {
                    // The extra is read only after the listener and device checks; true reports
                    // event 10, and false or a missing extra reports 11.
                    if (intent.getBooleanExtra("com.qingniu.scale.constant.EXTRA_ON_SYNC_USER_RESULT", false)) {
                        listener.onScaleEventChange(devices.get(mac), 10);
                    } else {
                        listener.onScaleEventChange(devices.get(mac), 11);
                    }
                }
                break;

        }
    }
}
