/*
 * Plain holder of the kitchen-scale settings an app fills in with setters and the SDK reads
 * through getters. Every field starts at the Java default, so unit 0, standby time 0, and both
 * peel and power-off false until set. Nothing here checks the values, so each is stored exactly as
 * given.
 */
package com.qn.device.out;

/**
 * Settings sent to a linked kitchen scale when set with QNBleApi.setBleKitchenDeviceConfig.
 */
public class QNBleKitchenConfig {
    /** A QNUnit value. */
    private int unit;
    /** Sent only to a scale whose status says it takes a standby time. */
    private int standbyTime;
    /** true asks the scale to peel; false sends nothing. */
    private boolean peel;
    /** true turns the scale off. */
    private boolean powerOff;

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getStandbyTime() {
        return standbyTime;
    }

    public void setStandbyTime(int standbyTime) {
        this.standbyTime = standbyTime;
    }

    public boolean isPeel() {
        return peel;
    }

    public void setPeel(boolean peel) {
        this.peel = peel;
    }

    public boolean isPowerOff() {
        return powerOff;
    }

    public void setPowerOff(boolean powerOff) {
        this.powerOff = powerOff;
    }
}
