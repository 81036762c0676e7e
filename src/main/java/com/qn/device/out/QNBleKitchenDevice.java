/*
 * Snapshot of one scan result for a kitchen scale. buildData copies the address, advertised name,
 * signal strength and model id out of the ScanResult. There are no setters, so the getters expose
 * those values read-only.
 */
package com.qn.device.out;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;

/**
 * A kitchen scale found by a scan; bluetooth is true for one that takes a GATT connection.
 */
public class QNBleKitchenDevice {
    private String mac;
    private String bluetoothName;
    private int rssi;
    private String modeId;
    private boolean bluetooth;

    /**
     * Until this runs, every getter returns null, 0 or false; calling it again overwrites all five
     * fields with the new result.
     */
    public void buildData(ScanResult scanResult, boolean isBluetooth) {
        this.mac = scanResult.getDevice().getAddress();
        this.bluetoothName = scanResult.getScanRecord().getDeviceName();
        this.rssi = scanResult.getRssi();
        this.modeId = ScaleBleUtils.getModelId(scanResult);
        this.bluetooth = isBluetooth;
    }

    public String getMac() {
        return mac;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public int getRssi() {
        return rssi;
    }

    public String getModeId() {
        return modeId;
    }

    public boolean isBluetooth() {
        return bluetooth;
    }
}
