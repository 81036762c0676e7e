/*
 * Holds one unit code; setScaleUnit stores any int without a check, and the code is 0 until set.
 */
package com.dravanex.scale.model;

/**
 * Settings sent to the scale; the unit is in the scale's own unit codes (UnitConverter).
 */
public class BleScaleConfig {
    private int scaleUnit;

    public int getScaleUnit() {
        return scaleUnit;
    }

    public void setScaleUnit(int scaleUnit) {
        this.scaleUnit = scaleUnit;
    }
}
