/*
 * Pairs each result of an SDK call with a numeric code and an English message, both fixed per
 * constant. OK alone uses 0, and every error uses a distinct code from 1001 to 1023 in declaration
 * order.
 */
package com.qn.device.constant;

/**
 * Outcome of an SDK call, reported through QNResultCallback as code and message.
 */
public enum CheckStatus {
    /**
     * Each error code is the previous one plus one. For example, ERROR_BLUETOOTH_CLOSED is 1008
     * with the message "Bluetooth is off".
     */
    OK(0, "OK"),
    ERROR_NOT_INIT_SDK(1001, "SDK is not initialized"),
    ERROR_ILLEGAL_ARGUMENT(1002, "Illegal argument"),
    ERROR_FIRST_DATA_FILE_URI(1003, "Config file path is wrong"),
    ERROR_INIT_FILE(1004, "Config file is invalid"),
    ERROR_INVALIDATE_APP_ID(1005, "App id is invalid"),
    ERROR_PACKAGE_NAME(1006, "Package name does not match the config file"),
    ERROR_BLUETOOTH_UNSUPPORTED(1007, "BLE is not supported on this phone"),
    ERROR_BLUETOOTH_CLOSED(1008, "Bluetooth is off"),
    ERROR_LOCATION_PERMISSION(1009, "Location permission is missing"),
    ERROR_MISS_DISCOVERY_LISTENER(1010, "Discovery listener is not set"),
    ERROR_MISS_DATA_LISTENER(1011, "Data listener is not set"),
    ERROR_DEVICE_TYPE(1012, "Device type does not support this call"),
    ERROR_USER_GENDER(1013, "User gender must be male or female"),
    ERROR_USER_ID_EMPTY(1014, "User id is empty"),
    ERROR_USER_BIRTHDAY(1015, "User birthday is wrong"),
    ERROR_USER_ATHLETE_TYPE(1016, "User athlete type must be 0 or 1"),
    ERROR_USER_SHAPE_GOAL_TYPE(1017, "User shape and goal do not match"),
    ERROR_USER_INDEX(1018, "User index is wrong"),
    ERROR_USER_SECRET(1019, "User secret is wrong"),
    ERROR_WSP_USER_INDEX(1020, "WSP user index is wrong"),
    ERROR_WSP_USER_SECRET(1021, "WSP user secret is wrong"),
    ERROR_WIFI_PARAMS(1022, "WiFi parameters are wrong"),
    ERROR_REGISTER_DEVICE(1023, "Device registration failed");

    /**
     * Final and set once by the constructor, so a status's code and message cannot change at run
     * time.
     */
    private final int code;
    private final String msg;

    CheckStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
