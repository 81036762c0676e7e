/*
 * Filled from one scan result by buildData, which always takes the address and the model id. When
 * the payload has its three bytes, it also takes the finished flag and the weight; otherwise the
 * weight stays 0 and complete stays false.
 */
package com.qn.device.out;

import android.content.Context;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;

/**
 * A broadcast scale seen in a scan, with the weight its advertisement carries. The payload after
 * the model id is [flags, weight high byte, weight low byte]: flags bit 0 set once the measurement
 * is finished, the weight in units of 0.01 kg.
 */
public class QNBleBroadcastDevice {
    private String mac;
    private String modeId;
    private double weight;
    private boolean complete;

    /**
     * @param context not needed: the advertisement alone gives the device
     */
    public void buildData(Context context, ScanResult scanResult) {
        // getDevice is used without a null check, so the scan result must carry a Bluetooth
        // device.
        this.mac = scanResult.getDevice().getAddress();
        this.modeId = ScaleBleUtils.getModelId(scanResult);
        byte[] payload = ScaleBleUtils.getPayload(scanResult);
        if (payload.length >= 3) {
            this.complete = (payload[0] & 0x01) != 0;
            // For example, bytes 0x1C and 0x84 give 7300 / 100.0 = 73.0 kg.
            this.weight = (((payload[1] & 0xff) << 8) | (payload[2] & 0xff)) / 100.0;
        }
    }

    public String getMac() {
        return mac;
    }

    public String getModeId() {
        return modeId;
    }

    public double getWeight() {
        return weight;
    }

    public boolean isComplete() {
        return complete;
    }
}
