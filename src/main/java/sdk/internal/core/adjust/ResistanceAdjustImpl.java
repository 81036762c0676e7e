/*
 * Carries resistance-adjust data to the scale library. Three values fixed at construction are
 * returned through the ResistanceAdjust getters, and ten segment resistances plus a weight are
 * filled in afterwards by setters. applySegments copies the segments onto a BleScaleData and marks
 * it as eight-electrode data, but only once a positive weight has been set, so the setters must
 * run before it. The segment fields start at 0, so any setter left uncalled is copied as 0.
 */
package sdk.internal.core.adjust;

import com.dravanex.scale.config.ResistanceAdjust;
import com.dravanex.scale.model.BleScaleData;

/**
 * The adjust values read back from an earlier measurement's hmac. The segment resistances are
 * applied once that measurement's weight is set (above 0).
 */
public class ResistanceAdjustImpl implements ResistanceAdjust {
    private final int lastResistance50;
    private final int lastResistance500;
    private final double fatThreshold;
    private double resistanceRH20;
    private double resistanceLH20;
    private double resistanceT20;
    private double resistanceRF20;
    private double resistanceLF20;
    private double resistanceRH100;
    private double resistanceLH100;
    private double resistanceT100;
    private double resistanceRF100;
    private double resistanceLF100;
    /**
     * Stays 0 until setWeight runs, which keeps applySegments from touching the data.
     */
    private double weight;

    public ResistanceAdjustImpl(int lastResistance50, int lastResistance500, double fatThreshold) {
        this.lastResistance50 = lastResistance50;
        this.lastResistance500 = lastResistance500;
        this.fatThreshold = fatThreshold;
    }

    @Override
    public int getLastResistance50() {
        return lastResistance50;
    }

    @Override
    public int getLastResistance500() {
        return lastResistance500;
    }

    @Override
    public double getFatThreshold() {
        return fatThreshold;
    }

    @Override
    public void applySegments(BleScaleData data) {
        // A zero or negative weight leaves data entirely unchanged, including its eight-electrode
        // flag.
        if (weight <= 0) {
            return;
        }
        // The flag is set in the same step as the ten values, which are copied as they stand at
        // this call; later setter calls do not reach data that has already been filled.
        data.setEightData(true);
        data.setResistanceRH20(resistanceRH20);
        data.setResistanceLH20(resistanceLH20);
        data.setResistanceT20(resistanceT20);
        data.setResistanceRF20(resistanceRF20);
        data.setResistanceLF20(resistanceLF20);
        data.setResistanceRH100(resistanceRH100);
        data.setResistanceLH100(resistanceLH100);
        data.setResistanceT100(resistanceT100);
        data.setResistanceRF100(resistanceRF100);
        data.setResistanceLF100(resistanceLF100);
    }

    public void setResistanceRH20(double v) {
        resistanceRH20 = v;
    }

    public void setResistanceLH20(double v) {
        resistanceLH20 = v;
    }

    public void setResistanceT20(double v) {
        resistanceT20 = v;
    }

    public void setResistanceRF20(double v) {
        resistanceRF20 = v;
    }

    public void setResistanceLF20(double v) {
        resistanceLF20 = v;
    }

    public void setResistanceRH100(double v) {
        resistanceRH100 = v;
    }

    public void setResistanceLH100(double v) {
        resistanceLH100 = v;
    }

    public void setResistanceT100(double v) {
        resistanceT100 = v;
    }

    public void setResistanceRF100(double v) {
        resistanceRF100 = v;
    }

    public void setResistanceLF100(double v) {
        resistanceLF100 = v;
    }

    /**
     * Any value above 0 enables applySegments; the weight itself is never copied onto data.
     */
    public void setWeight(double v) {
        weight = v;
    }
}
