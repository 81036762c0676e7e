/*
 * Builds a body scale description in one of two ways. buildFromScan parses raw advertisement bytes
 * and rejects anything ScaleBleUtils does not see as a scale. It then calls buildFromModel with
 * the advertised model id and adds the name and the signal strength. buildFromModel on its own
 * fills a device from just a model id and an address. Both builders fill this same instance and
 * return it, so calls can be chained.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothDevice;

import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.qn.device.bean.FileData;

import sdk.internal.core.util.ModelConfigUtils;

/**
 * A body scale found by a scan or named by its model id; its type and features come from the model
 * settings of the first-data file.
 */
public class QNBleDevice {
    private String mac;
    /**
     * Set only by buildFromScan, as is rssi; a device built by buildFromModel alone keeps null and
     * 0 here.
     */
    private String bluetoothName;
    private int rssi;
    private String modeId;
    private int deviceType;
    private int scaleCategory;
    private int defaultAlgorithm;
    private boolean oneToOne;
    private boolean supportWifi;
    private boolean broadcastOnly;
    private boolean supportReadDeviceInfo;
    private boolean supportEightElectrodes;
    private boolean vaScale;
    private boolean supportVisitorResistanceAdjust;
    private boolean disabledScale;
    private boolean supportBow;
    private boolean supportReadSN;

    /**
     * @return null when the advertisement is not a scale's
     */
    public QNBleDevice buildFromScan(BluetoothDevice bluetoothDevice, int rssi, byte[] broadcastData) {
        // The raw bytes are wrapped in a ScanResult so the same ScaleBleUtils checks used for
        // scans work on them unchanged.
        ScanResult scanResult = new ScanResult(bluetoothDevice, ScanRecord.parseFromBytes(broadcastData), rssi);
        if (!ScaleBleUtils.isQNScale(scanResult)) {
            return null;
        }
        // The model id is never null here, because isQNScale has already required the three header
        // bytes that getModelId reads.
        buildFromModel(ScaleBleUtils.getModelId(scanResult), bluetoothDevice.getAddress());
        // getScanRecord cannot be null here, because isQNScale returns true only when a record is
        // present.
        this.bluetoothName = scanResult.getScanRecord().getDeviceName();
        this.rssi = rssi;
        return this;
    }

    public QNBleDevice buildFromModel(String modelId, String mac) {
        // The copies below use model without a null check, so getModelsBean must return a bean for
        // this id.
        FileData.ModelsBean model = ModelConfigUtils.getModelsBean(modelId);
        this.mac = mac;
        this.modeId = modelId;
        // Each value is copied once, so later changes to the bean or to the file's models do not
        // reach a device that is already built.
        this.deviceType = model.getDeviceType();
        this.scaleCategory = model.getScaleCategory();
        this.defaultAlgorithm = model.getDefaultAlgorithm();
        this.oneToOne = model.isOneToOne();
        this.supportWifi = model.isSupportWifi();
        this.broadcastOnly = model.isBroadcastOnly();
        this.supportReadDeviceInfo = model.isSupportReadDeviceInfo();
        this.supportEightElectrodes = model.isSupportEightElectrodes();
        this.vaScale = model.isVaScale();
        this.supportVisitorResistanceAdjust = model.isSupportVisitorResistanceAdjust();
        this.disabledScale = model.isDisabledScale();
        this.supportBow = model.isSupportBow();
        this.supportReadSN = model.isSupportReadSN();
        return this;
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

    public int getDeviceType() {
        return deviceType;
    }

    public int getScaleCategory() {
        return scaleCategory;
    }

    public int getDefaultAlgorithm() {
        return defaultAlgorithm;
    }

    public boolean getOneToOne() {
        return oneToOne;
    }

    public boolean isSupportWifi() {
        return supportWifi;
    }

    public boolean isBroadcastOnly() {
        return broadcastOnly;
    }

    public boolean isSupportReadDeviceInfo() {
        return supportReadDeviceInfo;
    }

    public boolean isSupportEightElectrodes() {
        return supportEightElectrodes;
    }

    public boolean isVaScale() {
        return vaScale;
    }

    public boolean isSupportVisitorResistanceAdjust() {
        return supportVisitorResistanceAdjust;
    }

    public boolean isDisabledScale() {
        return disabledScale;
    }

    public boolean isSupportBow() {
        return supportBow;
    }

    public boolean isSupportReadSN() {
        return supportReadSN;
    }
}
