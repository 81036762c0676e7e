/*
 * Turns kitchen broadcasts for one scale into calls on the listener given at construction. Food
 * data becomes either a peel call, or a weight call followed by a units call when the list of
 * units is not empty. Connection-state and error intents pass their int extras straight through.
 * Until setDevice is called every intent is dropped; after that, only intents whose address extra
 * matches that device's address get through.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravanex.scale.model.FoodScaleData;
import com.qn.device.listener.QNBleKitchenDataListener;

/**
 * Hands the kitchen scale's broadcasts to the kitchen listener; events of other devices, or sent
 * before a device is set, are dropped.
 */
public class KitchenDataReceiver extends BroadcastReceiver {
    /**
     * Can be replaced by setDevice at any time; the next broadcast is then matched against the new
     * address.
     */
    private QNBleKitchenDevice device;
    private final QNBleKitchenDataListener listener;

    public KitchenDataReceiver(QNBleKitchenDataListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleKitchenDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String mac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
        // The device's address is the receiver of equals, so a missing address extra is simply a
        // mismatch.
        if (device == null || !device.getMac().equals(mac)) {
            return;
        }
        // Actions not listed here are ignored. A missing state or error extra reaches the listener
        // as 0.
        switch (intent.getAction()) {
            case "com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA":
                FoodScaleData data = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_GET_FOOD_SCALE_DATA");
                if (data == null) {
                    return;
                }
                // A peel notice carries no weight, so it never reaches onGetBleKitchenWeight.
                if (data.isPeelNotice()) {
                    listener.onBleKitchenPeel(device, data.isPeel());
                } else {
                    listener.onGetBleKitchenWeight(device, data.getWeight());
                    // Empty unit lists are skipped, so onBleKitchenSupportUnits comes only after
                    // the scale has listed at least one unit.
                    if (!data.getSupportUnits().isEmpty()) {
                        listener.onBleKitchenSupportUnits(device, data.getSupportUnits());
                    }
                }
                break;
            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                listener.onBleKitchenConnectionChange(device, intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0));
                break;
            case "com.dravanex.ble.BROADCAST_ERROR":
                listener.onBleKitchenError(device, intent.getIntExtra("com.dravanex.ble.EXTRA_ERROR_CODE", 0));
                break;
        }
    }
}
