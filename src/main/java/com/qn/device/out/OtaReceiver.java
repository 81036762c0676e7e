/*
 * Matches each broadcast to the current device by address, then maps each OTA action to the
 * matching listener call. It keeps an upgrading flag: start and upgrading set it, while completion
 * and failure clear it. A generic Bluetooth error counts as onOTAFailed only while the flag is
 * set, so such an error is reported at most once per run.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravanex.qnble.utils.QNLogUtils;
import com.qn.device.listener.QNBleOTAListener;

/**
 * Turns the connected user scale's firmware-update broadcasts into the OTA listener's calls.
 * action_ota_progress carries extra_ota_progress (percent), action_ota_failed extra_ota_error_code;
 * every action carries com.dravanex.ble.EXTRA_DEVICE_ADDRESS. Events of any other address are
 * dropped.
 */
public class OtaReceiver extends BroadcastReceiver {
    private QNBleDevice device;
    private final QNBleOTAListener listener;
    /**
     * Between start and completion or failure. Only then is a BLE error an OTA failure.
     */
    private boolean upgrading;

    public OtaReceiver(QNBleOTAListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
        // Clearing the flag here stops a run left over from the previous device from turning a
        // later error on the new device into a failure.
        this.upgrading = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String mac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
        // The extra is null-checked before equals is called on it, so a device whose address is
        // null simply never matches.
        if (listener == null || device == null || mac == null || !mac.equals(device.getMac())) {
            QNLogUtils.log("OtaReceiver", "不是当前设备的OTA广播: " + intent.getAction() + " " + mac);
            return;
        }
        // String.valueOf turns a null action into "null", which falls to default instead of making
        // the switch throw.
        switch (String.valueOf(intent.getAction())) {
            case "action_ota_start":
                upgrading = true;
                listener.onOTAStart(device);
                break;
            case "action_ota_upgrading":
                upgrading = true;
                listener.onOTAUpgrading(device);
                break;
            // Progress leaves the upgrading flag unchanged; a missing extra reports 0 percent.
            case "action_ota_progress":
                listener.onOTAProgress(device, intent.getIntExtra("extra_ota_progress", 0));
                break;
            case "action_ota_completed":
                upgrading = false;
                listener.onOTACompleted(device);
                break;
            case "action_ota_failed":
                upgrading = false;
                listener.onOTAFailed(device, intent.getIntExtra("extra_ota_error_code", 0));
                break;
            case "com.dravanex.ble.BROADCAST_ERROR":
                if (upgrading) {
                    upgrading = false;
                    // The flag is cleared before the call, so a second error in the same run is
                    // not reported again.
                    listener.onOTAFailed(device, intent.getIntExtra("com.dravanex.ble.EXTRA_ERROR_CODE", 0));
                }
                break;
            default:
                break;
        }
    }
}
