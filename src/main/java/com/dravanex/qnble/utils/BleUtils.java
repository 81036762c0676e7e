/*
 * Static helpers over the system Bluetooth, package, location and permission services. Each reads
 * the current state on every call; nothing is cached except the ignore-advertise flag.
 */
package com.dravanex.qnble.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

/**
 * Answers the SDK's Bluetooth, permission and location checks from the Android APIs.
 */
public class BleUtils {
    private static boolean ignoreAdvertise;

    public static boolean isSupportBLE(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the device has no Bluetooth service; BleScanService and QNAdvertiseManager
        // check for it.
        return manager == null ? null : manager.getAdapter();
    }

    public static boolean isEnable(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        // False both when there is no adapter and when Bluetooth is off.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Android 12 and later, for an app that targets it, asks for the Bluetooth scan and connect
     * permissions instead of location.
     */
    public static boolean isRunOnAndroid12Mode(Context context) {
        // Both conditions must hold. For example, a phone on Android 12 running an app that
        // targets API 30 is not in this mode, so hasBlePermission checks the older BLUETOOTH
        // permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S;
    }

    public static boolean hasLocationPermission(Context context) {
        // Either fine or coarse location counts as granted.
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean isLocationOpen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }

    public static boolean hasBlePermission(Context context) {
        if (isRunOnAndroid12Mode(context)) {
            // Scan and connect must both be granted; either one alone gives false.
            return granted(context, Manifest.permission.BLUETOOTH_SCAN)
                    && granted(context, Manifest.permission.BLUETOOTH_CONNECT);
        }
        return granted(context, Manifest.permission.BLUETOOTH);
    }

    public static void setIgnoreAdvertise(boolean ignore) {
        // Static, so it holds for the whole process; QNAdvertiseManager.advertise does nothing
        // while it is true.
        ignoreAdvertise = ignore;
    }

    public static boolean isIgnoreAdvertise() {
        return ignoreAdvertise;
    }

    private static boolean granted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
