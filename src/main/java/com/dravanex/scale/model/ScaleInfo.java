/*
 * A plain holder of two int codes, category and unit, each 0 until its setter runs; nothing checks
 * the values.
 */
package com.dravanex.scale.model;

/**
 * What a scale reports about itself, handed to the RealScaleInfoListener.
 */
public class ScaleInfo {
    private int scaleCategory;
    private int scaleUnit;

    public int getScaleCategory() {
        return scaleCategory;
    }

    public void setScaleCategory(int scaleCategory) {
        this.scaleCategory = scaleCategory;
    }

    public int getScaleUnit() {
        return scaleUnit;
    }

    public void setScaleUnit(int scaleUnit) {
        this.scaleUnit = scaleUnit;
    }
}
