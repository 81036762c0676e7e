/*
 * Turns broadcast intents about connected scales into callbacks on a listener. Each intent carries
 * the scale's address, and onReceive uses it to find a device registered through the constructor
 * or addDevice. The intent's outcome is turned into a numeric event for onScaleEventChange and,
 * for some actions, a typed callback when the listener implements QNWspScaleDataListener or
 * QNUserScaleDataListener. The current user is shared state: a successful registration writes the
 * scale-assigned user index into it before it is passed back. The device map and user must be set
 * before broadcasts arrive, or every intent is dropped.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.wsp.model.recieve.UserDefinedDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserRegisterResult;
import com.dravanex.scale.wsp.model.recieve.UserVisitResult;
import com.qn.device.listener.QNScaleDataListener;
import com.qn.device.listener.QNUserScaleDataListener;
import com.qn.device.listener.QNWspScaleDataListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The receiver holds its devices, user and listener itself, so whoever registers it must also keep
 * the device map and user current through addDevice and setUser.
 */
public class ScaleEventReceiver extends BroadcastReceiver {
    /**
     * May be null; every dispatch checks it, and the broadcast is then only logged or ignored.
     */
    private QNScaleDataListener listener;
    /**
     * Keyed by MAC address, the same string each broadcast carries in its device address extra; an
     * intent whose address is not a key produces no callback.
     */
    private Map<String, QNBleDevice> devices = new HashMap<>();
    /**
     * Mutable by onReceive, which overwrites its user index after a successful registration.
     */
    private QNUser user;

    /**
     * A null device is skipped rather than stored, leaving the map empty until addDevice supplies
     * one.
     */
    public ScaleEventReceiver(@NonNull QNBleDevice device,@NonNull QNUser qnUser, QNScaleDataListener listener) {
        if (device != null) {
            devices.put(device.getMac(), device);
        }
        this.user = qnUser;
        this.listener = listener;
    }

    /**
     * A device whose MAC is already present replaces the earlier entry, so one address always
     * resolves to the most recently added device.
     */
    public void addDevice(QNBleDevice device) {
        if (device != null) {
            devices.put(device.getMac(), device);
        }
    }

    /**
     * Later registration results write their user index into this object and hand it back through
     * the register callbacks.
     */
    public void setUser(QNUser qnUser) {
        this.user = qnUser;
    }


    /**
     * Validates receiver state first, then switches on the action; within each case the device
     * address extra selects the target device and the result extra selects which event code or
     * typed callback fires.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // These guards run before the action is read, so with no devices or no user even SN and
        // reset broadcasts are discarded.
        if (devices.isEmpty()) {
            QNLogUtils.logAndWrite("ScaleEventReceiver", "当前绑定的设备为null");
            return;
        }

        if (user == null) {
            QNLogUtils.logAndWrite("ScaleEventReceiver", "当前绑定的用户为null");
            return;
        }

        String action = intent.getAction();
        switch (action) {

            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                // 蓝牙秤配网相关的状态
                int state = intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0);
                // A missing state extra defaults to 0, which matches none of the cases below, so
                // the broadcast falls through with no callback and no log.
                String mac  = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                // Only states 20, 21 and 22 are handled, mapping to events 1, 3 and 2
                // respectively; any other state is silently ignored.
                switch (state) {
                    case 20:
                        if (listener != null && devices.get(mac) != null) {
                            listener.onScaleEventChange(devices.get(mac), 1);
                        }
                        QNLogUtils.logAndWrite("ScaleEventReceiver", "蓝牙秤正在设置WIFI");
                        break;
                    case 21:
                        if (listener != null && devices.get(mac) != null) {
                            listener.onScaleEventChange(devices.get(mac), 3);
                        }
                        QNLogUtils.logAndWrite("ScaleEventReceiver", "蓝牙秤设置WIFI失败");
                        break;
                    case 22:
                        if (listener != null && devices.get(mac) != null) {
                            listener.onScaleEventChange(devices.get(mac), 2);
                        }
                        QNLogUtils.logAndWrite("ScaleEventReceiver", "蓝牙秤设置WIFI成功");
                        break;
                }
                break;
            // Both register actions share one handler and read the same result extra.
            case "com.dravanex.scale.constant.BROADCAST_VA_USER_REGISTER_DATA":
            case "com.dravanex.scale.constant.BROADCAST_GET_USER_REGISTER_DATA":
                // 注册用户相关
                String macRegister = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                UserRegisterResult userRegisterResult = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_USER_REGISTER_DATA");
                // A missing result ends onReceive at once, so neither the event nor the closing
                // log line is produced.
                if (userRegisterResult == null) {
                    QNLogUtils.logAndWrite("ScaleEventReceiver", "用户管理秤注册用户结果: userRegisterResult对象为null");
                    return;
                }

                // The generic event (4 on success, 5 on failure) is always sent before any typed
                // callback, so a listener sees the status change first.
                if (listener != null && devices.get(macRegister) != null) {
                    if (userRegisterResult.isSuccess()) {
                        listener.onScaleEventChange(devices.get(macRegister), 4);
                    } else {
                        listener.onScaleEventChange(devices.get(macRegister), 5);
                    }

                    // QNWspScaleDataListener is tested first; a listener implementing both
                    // interfaces gets only wspRegisterUserComplete. Failed registrations produce
                    // only event 5.
                    if (listener instanceof QNWspScaleDataListener) {
                        if (userRegisterResult.isSuccess()) {
                            if (devices != null && user != null) {
                                // The stored user is mutated in place before the callback, so the
                                // index stays on that object for later use; a user replaced by
                                // setUser will not carry it.
                                user.setUserIndex(userRegisterResult.getUserIndex());
                                ((QNWspScaleDataListener) listener).wspRegisterUserComplete(devices.get(macRegister), user);
                            }
                        }
                    } else if (listener instanceof QNUserScaleDataListener) {
                        if (userRegisterResult.isSuccess()) {
                            if (devices != null && user != null) {
                                user.setUserIndex(userRegisterResult.getUserIndex());
                                ((QNUserScaleDataListener) listener).registerUserComplete(devices.get(macRegister), user);
                            }
                        }
                    }
                }
                QNLogUtils.log("ScaleEventReceiver", "用户管理秤注册用户结果: " + userRegisterResult.isSuccess());
                break;

            // Both visit actions share one handler and one result extra.
            case "com.dravanex.scale.constant.BROADCAST_VA_USER_VISIT_DATA":
            case "com.dravanex.scale.constant.BROADCAST_GET_USER_VISIT_DATA":
                // 访问用户相关
                UserVisitResult userVisitResult = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_USER_VISIT_DATA");
                String macVisitResult = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                if (userVisitResult == null) {
                    QNLogUtils.logAndWrite("ScaleEventReceiver", "用户管理秤访问用户结果: userVisitResult 对象为null");
                    return;
                }

                if (listener != null && devices.get(macVisitResult) != null) {
                    // Only a visit result of exactly 1 yields event 6; any other value, such as 0
                    // or 2, yields event 7.
                    if (userVisitResult.getVisitResult() == 1) {
                        listener.onScaleEventChange(devices.get(macVisitResult), 6);
                    } else {
                        listener.onScaleEventChange(devices.get(macVisitResult), 7);
                    }
                }
                QNLogUtils.logAndWrite("ScaleEventReceiver", "用户管理秤用户访问结果: " + userVisitResult.getVisitResult());
                break;

            // Delete results use the same event pair, 8 and 9, as the user-defined delete case
            // below, so the listener cannot tell the two sources apart from the code alone.
            case "com.dravanex.scale.constant.BROADCAST_GET_USER_DELETE_DATA":
                // 删除用户相关
                UserDeleteResult userDeleteResult = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_USER_DELETE_DATA");
                String macDeleteResult = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                if (userDeleteResult == null) {
                    QNLogUtils.logAndWrite("ScaleEventReceiver", "WSP秤删除用户结果: UserDeleteResult 对象为null");
                    return;
                }

                if (listener != null && devices.get(macDeleteResult) != null) {
                    // A delete result of exactly 1 maps to event 8; every other value maps to 9.
                    if (userDeleteResult.getDeleteResult() == 1) {
                        listener.onScaleEventChange(devices.get(macDeleteResult), 8);
                    } else {
                        listener.onScaleEventChange(devices.get(macDeleteResult), 9);
                    }
                }
                QNLogUtils.logAndWrite("ScaleEventReceiver", "WSP秤删除用户结果: " + userDeleteResult.getDeleteResult());
                break;

            // The SN extra is passed through unchanged and may be null if absent; readSnComplete
            // is on the base listener, so every listener type receives it.
            case "com.dravanex.scale.constant.BROADCAST_GET_SN":
                String snMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                String sn = intent.getStringExtra("com.dravanex.scale.constant.EXTRA_GET_SN");
                if (listener != null && devices.get(snMac) != null) {
                    listener.readSnComplete(devices.get(snMac), sn);
                }
                QNLogUtils.log("ScaleEventReceiver", "公版蓝牙秤获取SN结果: " + sn);
                break;

            // Unlike the generic SN case, this value reaches only a QNWspScaleDataListener; other
            // listeners get nothing, though the value is still logged.
            case "com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_SN":
                String wspMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                String wspSn = intent.getStringExtra("com.dravanex.scale.constant.EXTRA_GET_WSP_BOW_SN");
                if (listener != null && devices.get(wspMac) != null) {
                    if (listener instanceof QNWspScaleDataListener) {
                        ((QNWspScaleDataListener)listener).wspReadSnComplete(devices.get(wspMac), wspSn);
                    }
                }
                QNLogUtils.log("ScaleEventReceiver", "WSP秤获取SN结果: " + wspSn);
                break;

            // No event code is emitted here; the outcome goes only to the WSP callback, and
            // nothing is logged.
            case "com.dravanex.scale.constant.BROADCAST_GET_WSP_RESET_RESULT":
                String resetMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                // An absent extra reads as false, so a missing value is reported as an
                // unsuccessful reset.
                boolean resetResult = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_GET_WSP_RESET_RESULT", false);
                if (listener != null && devices.get(resetMac) != null) {
                    if (listener instanceof QNWspScaleDataListener) {
                       ((QNWspScaleDataListener)listener).wspRestoreFactorySettings(devices.get(resetMac), resetResult);
                    }
                }
                break;

            // As with reset, a missing boolean extra is delivered as false to
            // wspLocationSyncStatus.
            case "com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION":
                String locationMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                boolean locationResult = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_WSP_BOW_LOCATION", false);
                if (listener != null && devices.get(locationMac) != null) {
                    if (listener instanceof QNWspScaleDataListener) {
                        ((QNWspScaleDataListener)listener).wspLocationSyncStatus(devices.get(locationMac), locationResult);
                    }
                }
                QNLogUtils.log("ScaleEventReceiver", "WSP秤同步地理位置结果: " + locationResult);
                break;

            // Config results map true to event 14 and false or missing to 15.
            case "com.dravanex.scale.constant.BROADCAST_SET_USER_SCALE_CONFIG_RESULT":
                String settingMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                boolean settingResult = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_SET_USER_SCALE_CONFIG_RESULT", false);
                if (listener != null && devices.get(settingMac) != null) {
                    if (settingResult) {
                        listener.onScaleEventChange(devices.get(settingMac), 14);
                    } else {
                        listener.onScaleEventChange(devices.get(settingMac), 15);
                    }
                }
                break;

            // Identify-weight results map true to 12 and false or missing to 13.
            case "com.dravanex.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT":
                String identifyMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                boolean identifyResult = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_UPDATE_IDENTIFY_WEIGHT", false);
                if (listener != null && devices.get(identifyMac) != null) {
                    if (identifyResult) {
                        listener.onScaleEventChange(devices.get(identifyMac), 12);
                    } else {
                        listener.onScaleEventChange(devices.get(identifyMac), 13);
                    }
                }
                break;

            // Both actions read the user-defined delete extra, even the one named for a plain
            // delete.
            case "com.dravanex.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA":
            case "com.dravanex.scale.constant.BROADCAST_VA_USER_DELETE_DATA":
                String customDeleteMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                UserDefinedDeleteResult userDefinedDeleteResult = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_USER_DEFINED_DELETE_DATA");
                if (userDefinedDeleteResult == null) {
                    QNLogUtils.logAndWrite("ScaleEventReceiver", "用户管理秤自定义删除用户结果: UserDefinedDeleteResult 对象为null");
                    return;
                }

                if (listener != null && devices.get(customDeleteMac) != null) {
                    if (userDefinedDeleteResult.isDeleteSuccess()) {
                        // Success here reuses event 8 and failure event 9, matching the plain
                        // delete case.
                        listener.onScaleEventChange(devices.get(customDeleteMac), 8);
                    } else {
                        listener.onScaleEventChange(devices.get(customDeleteMac), 9);
                    }
                }
                QNLogUtils.logAndWrite("ScaleEventReceiver", "用户管理秤自定义删除用户结果: " + userDefinedDeleteResult.isDeleteSuccess());
                break;

            // Sync results map true to event 10 and false or missing to 11; no typed callback is
            // involved.
            case "com.dravanex.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE":
                String syncMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                // Defaulting to false means an intent lacking this extra is reported as a failed
                // sync.
                boolean syncSuccess = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_ON_SYNC_USER_RESULT", false);
                if (listener != null && devices.get(syncMac) != null) {
                    if (syncSuccess) {
                        listener.onScaleEventChange(devices.get(syncMac), 10);
                    } else {
                        listener.onScaleEventChange(devices.get(syncMac), 11);
                    }
                }
                break;
        }
    }
}
