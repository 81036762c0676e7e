/*
 * Pairs each check result with a numeric code and a Chinese message. 0 means success, 1001 to 1014
 * cover SDK setup, Bluetooth, permission, listener, device and Wi-Fi errors, and 1101 to 1109
 * cover user data errors.
 */
package com.qn.device.constant;

/**
 * Result codes reported through QNResultCallback.
 */
public enum CheckStatus {
    /**
     * 0 is the only success code; every other constant reports a failed check.
     */
    OK(0, "成功"),
    ERROR_NOT_INIT_SDK(1001, "SDK未初始化"),
    ERROR_INVALIDATE_APP_ID(1002, "appId不合法"),
    ERROR_PACKAGE_NAME(1003, "包名不合法"),
    ERROR_FIRST_DATA_FILE_URI(1004, "初始化文件地址错误"),
    ERROR_INIT_FILE(1005, "初始化文件内容错误"),
    ERROR_ILLEGAL_ARGUMENT(1006, "参数不合法"),
    ERROR_BLUETOOTH_UNSUPPORTED(1007, "手机不支持蓝牙BLE"),
    ERROR_BLUETOOTH_CLOSED(1008, "蓝牙未开启"),
    ERROR_LOCATION_PERMISSION(1009, "没有定位权限"),
    ERROR_MISS_DISCOVERY_LISTENER(1010, "没有设置扫描监听"),
    ERROR_MISS_DATA_LISTENER(1011, "没有设置数据监听"),
    ERROR_DEVICE_TYPE(1012, "设备类型不支持"),
    ERROR_REGISTER_DEVICE(1013, "设备注册失败"),
    ERROR_WIFI_PARAMS(1014, "WiFi参数错误"),
    ERROR_USER_ID_EMPTY(1101, "用户id为空"),
    ERROR_USER_GENDER(1102, "用户性别错误"),
    ERROR_USER_BIRTHDAY(1103, "用户生日错误"),
    ERROR_USER_ATHLETE_TYPE(1104, "用户运动员类型错误"),
    ERROR_USER_SHAPE_GOAL_TYPE(1105, "用户体型与目标不匹配"),
    ERROR_USER_INDEX(1106, "用户管理秤用户index错误"),
    ERROR_USER_SECRET(1107, "用户管理秤用户secret错误"),
    ERROR_WSP_USER_INDEX(1108, "WSP秤用户index错误"),
    ERROR_WSP_USER_SECRET(1109, "WSP秤用户secret错误");

    /**
     * Every code is distinct, so a code maps back to exactly one constant. This enum offers no
     * lookup by code, so callers compare codes with getCode.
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
