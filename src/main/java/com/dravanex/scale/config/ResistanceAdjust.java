/*
 * Implemented by the app to supply an earlier measurement's resistances and a fat threshold;
 * registered through ResistanceAdjustManager.
 */
package com.dravanex.scale.config;

import com.dravanex.scale.model.BleScaleData;

/**
 * Changes the resistances a measurement is computed from (ScaleMeasuredBean.generate(true)).
 */
public interface ResistanceAdjust {
    /**
     * @return the 50 kHz resistance of an earlier measurement, or 0 when none was given
     */
    int getLastResistance50();

    /**
     * The other value of the earlier pair, read alongside getLastResistance50.
     */
    int getLastResistance500();

    /**
     * @return the largest body fat difference, in percentage points, at which the earlier pair
     * replaces the measured one
     */
    double getFatThreshold();

    /**
     * Puts an earlier eight-electrode measurement's segment resistances on data, if it was given
     * some.
     */
    void applySegments(BleScaleData data);
}
