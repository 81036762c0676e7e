/*
 * Firmware bytes and a version number, fixed in the constructor. The array is kept by reference,
 * so changing it afterwards changes what getOTAData returns.
 */
package com.qn.device.out;

/**
 * A firmware image and its version, sent to a user scale when it connects.
 */
public class QNBleOTAConfig {
    private byte[] OTAData;
    private int OTAVer;

    public QNBleOTAConfig(byte[] OTAData, int OTAVer) {
        this.OTAData = OTAData;
        this.OTAVer = OTAVer;
    }

    public byte[] getOTAData() {
        return OTAData;
    }

    public int getOTAVer() {
        return OTAVer;
    }
}
