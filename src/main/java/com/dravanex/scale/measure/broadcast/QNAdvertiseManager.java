/*
 * Keeps one AdvertiseCallback for the life of the singleton. Each advertise call stops whatever
 * was advertised before and then starts the new payload, and stop can end it. Start results go to
 * the status callback given last to getInstance.
 */
package com.dravanex.scale.measure.broadcast;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.utils.ScaleBleUtils;

/**
 * The phone's own advertising, which broadcast scales listen for. It sends manufacturer data under
 * ScaleBleUtils.COMPANY_ID: [6 bytes of the MAC, 2 bytes of the hex code, unit]. While
 * BleUtils.isIgnoreAdvertise() is set, nothing is advertised.
 */
public class QNAdvertiseManager {
    private static QNAdvertiseManager instance;
    private AdvertiseStatusCallback statusCallback;

    /**
     * The platform matches stopAdvertising to startAdvertising by this callback object, which is
     * why it is never replaced.
     */
    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            statusCallback.onStartSuccess();
        }

        @Override
        public void onStartFailure(int errorCode) {
            statusCallback.onStartFailure();
        }
    };

    /**
     * The callback given last is the one told how advertising started.
     */
    public static QNAdvertiseManager getInstance(AdvertiseStatusCallback callback) {
        if (instance == null) {
            instance = new QNAdvertiseManager();
        }
        instance.statusCallback = callback;
        return instance;
    }

    /**
     * Replaces what is being advertised. Without an advertiser (Bluetooth off) the start fails.
     *
     * @param mac  "AA:BB:CC:DD:EE:FF"
     * @param code four hex digits
     */
    @SuppressLint("MissingPermission")
    public void advertise(Context context, String mac, String code, int unit) {
        // Skipped advertising is silent: neither status method is called.
        if (BleUtils.isIgnoreAdvertise()) {
            return;
        }
        BluetoothLeAdvertiser advertiser = advertiser(context);
        if (advertiser == null) {
            statusCallback.onStartFailure();
            return;
        }
        byte[] data = new byte[9];
        // Each hex pair becomes one byte, so "AA:BB:CC:DD:EE:FF" gives AA BB CC DD EE FF. Fewer
        // than six pairs, or text that is not hex, throws.
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            data[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        // Big-endian, keeping only the low 16 bits: "1A2B" puts 1A in byte 6 and 2B in byte 7.
        int value = Integer.parseInt(code, 16);
        data[6] = (byte) (value >> 8);
        data[7] = (byte) value;
        // Only the unit's low 8 bits are sent.
        data[8] = (byte) unit;
        // Not connectable, so nothing can open a link to the phone through this advertising.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setConnectable(false)
                .build();
        // Stopping first lets a new payload replace a running one; starting again with a callback
        // that is still active would fail as already started.
        advertiser.stopAdvertising(advertiseCallback);
        advertiser.startAdvertising(settings, new AdvertiseData.Builder()
                .addManufacturerData(ScaleBleUtils.COMPANY_ID, data).build(), advertiseCallback);
    }

    @SuppressLint("MissingPermission")
    public void stop(Context context) {
        BluetoothLeAdvertiser advertiser = advertiser(context);
        if (advertiser != null) {
            advertiser.stopAdvertising(advertiseCallback);
        }
    }

    private static BluetoothLeAdvertiser advertiser(Context context) {
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(context);
        return adapter == null ? null : adapter.getBluetoothLeAdvertiser();
    }
}
