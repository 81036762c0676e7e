/*
 * Sits between the scale service's broadcasts and one QNScaleDataListener. onReceive filters by
 * address, then dispatches on the action. Finished measurements are computed at once through
 * QNScaleStoreData.measure, while stored ones become uncomputed QNScaleStoreData objects. The
 * setters can swap the device and user at any time, and the change applies from the next
 * broadcast; the listener is fixed at construction.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravanex.scale.model.BleScaleData;
import com.qn.device.listener.QNScaleDataListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the body scale's measurement broadcasts into listener callbacks. Each value travels as
 * the extra named after its action (BROADCAST_X, EXTRA_X): weight a double, a finished
 * measurement a BleScaleData, stored ones an ArrayList of BleScaleData, battery an int. Events of
 * another address than the held device's, or before a device and user are held, are dropped.
 */
public class ScaleDataReceiver extends BroadcastReceiver {
    private QNBleDevice device;
    private QNUser user;
    private final QNScaleDataListener listener;

    public ScaleDataReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        this.device = device;
        this.user = user;
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing address extra fails the equals and drops the event. device.getMac() is called
        // first, so the held device needs a non-null MAC.
        if (device == null || user == null
                || !device.getMac().equals(intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS"))) {
            return;
        }
        // Actions not listed below produce no callback.
        switch (intent.getAction()) {
            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                // A missing state extra is reported as 0.
                listener.onScaleStateChange(device, intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0));
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT":
                listener.onGetUnsteadyWeight(device, intent.getDoubleExtra("com.dravanex.scale.constant.EXTRA_GET_REAL_TIME_WEIGHT", 0));
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA":
                BleScaleData data = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_GET_REAL_TIME_DATA");
                // A missing parcel is skipped without any callback.
                if (data != null) {
                    // Computed immediately with the user held now, unlike stored data, which is
                    // computed later when the app asks.
                    listener.onGetScaleData(device, QNScaleStoreData.measure(device, data, user));
                }
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA":
                ArrayList<BleScaleData> list = intent.getParcelableArrayListExtra("com.dravanex.scale.constant.EXTRA_GET_STORE_DATA");
                List<QNScaleStoreData> stored = new ArrayList<>();
                // A missing list still yields an empty result and a callback, so every stored-data
                // broadcast that passed the filter reaches the listener.
                for (int i = 0; list != null && i < list.size(); i++) {
                    // Each entry keeps its own time and raw values but takes the current user and
                    // device; method and MAC come later, from device and user, in
                    // generateScaleData.
                    QNScaleStoreData storeData = new QNScaleStoreData();
                    storeData.setUser(user);
                    storeData.setDevice(device);
                    storeData.setMeasureTime(list.get(i).getMeasureTime());
                    storeData.setWeight(list.get(i).getWeight());
                    storeData.setResistance50(list.get(i).getResistance50());
                    storeData.setResistance500(list.get(i).getResistance500());
                    storeData.setHeartRate(list.get(i).getHeartRate());
                    stored.add(storeData);
                }
                listener.onGetStoredScale(device, stored);
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA":
                // A missing battery extra reads as 0.
                listener.onGetElectric(device, intent.getIntExtra("com.dravanex.scale.constant.EXTRA_GET_BATTERY_DATA", 0));
                break;
            case "com.dravanex.heightscale.ACTION_MEASURE_HEIGHT_FAIL":
                listener.onMeasureHeightFail(device);
                break;
        }
    }
}
