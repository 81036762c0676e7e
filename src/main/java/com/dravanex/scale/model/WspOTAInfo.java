/*
 * Pairs a firmware image's bytes with its version number; the array is kept as passed, not copied.
 */
package com.dravanex.scale.model;

public class WspOTAInfo {
    private byte[] OTAData;
    private int OTAVer;

    public void setOTAData(byte[] OTAData) {
        this.OTAData = OTAData;
    }

    public void setOTAVer(int OTAVer) {
        this.OTAVer = OTAVer;
    }
}
