/*
 * Keeps BLE scans in a static map keyed by the caller's scan id, each with its own ScanCallback.
 * startScan registers the callback, broadcasts the start and asks the platform scanner for
 * results. Each advertisement is turned into this package's Parcelable ScanResult and broadcast.
 * stopScan or a platform failure removes the entry. Several ids can scan at once, and a repeated
 * id replaces its earlier scan.
 */
package com.dravanex.qnble.scanner;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.utils.BleUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Scans with Android's BluetoothLeScanner and reports through local broadcasts: ACTION_START_SCAN,
 * ACTION_DEVICE_APPEAR per advertisement seen (EXTRA_SCAN_RESULT, a ScanResult), ACTION_STOP_SCAN,
 * and ACTION_SCAN_FAIL (EXTRA_FAIL_CODE, one of ScanCallback's SCAN_FAILED_* codes). Every device
 * seen is reported; telling scales from the rest is the receiver's job.
 */
public class BleScanService {
    public static final String ACTION_START_SCAN = "action_start_scan";
    public static final String ACTION_DEVICE_APPEAR = "action_device_appear";
    public static final String ACTION_STOP_SCAN = "action_stop_scan";
    public static final String ACTION_SCAN_FAIL = "action_scan_fail";
    public static final String EXTRA_SCAN_RESULT = "extra_scan_result";
    public static final String EXTRA_FAIL_CODE = "extra_fail_code";

    /** The running scans by the id they were started with. */
    private static final Map<String, ScanCallback> SCANS = new HashMap<>();

    /**
     * Starts a scan under scanId, replacing one already running under it. Without a scanner
     * (Bluetooth off) the scan fails with SCAN_FAILED_INTERNAL_ERROR.
     *
     * @param notCheckGPS unused: the caller has made the location checks it wants before scanning
     */
    @SuppressLint("MissingPermission")
    public static void startScan(Context context, String scanId, boolean notCheckGPS) {
        // The callback kept in the static map holds on to this context, so the application context
        // is used rather than the caller's.
        final Context appContext = context.getApplicationContext();
        BluetoothLeScanner scanner = scanner(appContext);
        if (scanner == null) {
            send(appContext, new Intent(ACTION_SCAN_FAIL).putExtra(EXTRA_FAIL_CODE, ScanCallback.SCAN_FAILED_INTERNAL_ERROR));
            return;
        }
        // The earlier callback is stopped before the new one is registered, so two scans never
        // report under one id.
        ScanCallback old = SCANS.remove(scanId);
        if (old != null) {
            scanner.stopScan(old);
        }
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                // The platform may give no scan record; parseFromBytes(null) then yields null, and
                // the result carries no record.
                android.bluetooth.le.ScanRecord record = result.getScanRecord();
                ScanResult scanResult = new ScanResult(result.getDevice(),
                        ScanRecord.parseFromBytes(record == null ? null : record.getBytes()), result.getRssi());
                send(appContext, new Intent(ACTION_DEVICE_APPEAR).putExtra(EXTRA_SCAN_RESULT, scanResult));
            }

            @Override
            public void onScanFailed(int errorCode) {
                // Once the failed scan is forgotten, a later stopScan for this id returns early
                // and sends no ACTION_STOP_SCAN.
                SCANS.remove(scanId);
                send(appContext, new Intent(ACTION_SCAN_FAIL).putExtra(EXTRA_FAIL_CODE, errorCode));
            }
        };
        SCANS.put(scanId, callback);
        // Sent first, so the start reaches the receiver before any device the scan reports.
        send(appContext, new Intent(ACTION_START_SCAN));
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // With no filters, every advertisement in range is reported; low latency scans most often,
        // at the highest power cost.
        scanner.startScan(null, settings, callback);
    }

    /**
     * Stops the scan started under scanId and reports the stop; nothing happens when none runs.
     */
    @SuppressLint("MissingPermission")
    public static void stopScan(Context context, String scanId) {
        // Removing first makes a repeated stopScan, or one for an id never started, do nothing.
        ScanCallback callback = SCANS.remove(scanId);
        if (callback == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        BluetoothLeScanner scanner = scanner(appContext);
        // If Bluetooth went off since the start, there is no scanner to stop, but the stop is
        // still broadcast.
        if (scanner != null) {
            scanner.stopScan(callback);
        }
        send(appContext, new Intent(ACTION_STOP_SCAN));
    }

    private static BluetoothLeScanner scanner(Context context) {
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(context);
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    /**
     * Local broadcasts stay inside this process.
     */
    private static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
