/*
 * Converts between these unit codes; the two kitchen conversions undo each other over the five
 * known codes.
 */
package com.dravanex.scale.decoder.utils;

import sdk.core.internal.config.UnitConverter;

/**
 * Unit codes: the app's QNUnit values, the scale codes of BleScaleConfig and ScaleInfo (one bit a
 * unit, UnitConverter) and the kitchen packet codes of commands 0x10 and 0x13 (1 kg, 2 lb, 3 jin,
 * 4 st:lb, 5 st).
 */
public class UnitTransform {
    /** Scale codes in kitchen packet code order. */
    private static final int[] SCALE_UNITS = {UnitConverter.SCALE_UNIT_KG, UnitConverter.SCALE_UNIT_LB,
            UnitConverter.SCALE_UNIT_JIN, UnitConverter.SCALE_UNIT_ST_LB, UnitConverter.SCALE_UNIT_ST};

    /**
     * The unit code the phone's enhanced advertising carries for a QNUnit value: its scale code.
     */
    public static int bleToBroadcast(int unit) {
        // Delegates to UnitConverter.toScaleUnit, the same conversion
        // ScaleFoodietManager.applyConfig uses.
        return UnitConverter.toScaleUnit(unit);
    }

    /**
     * Kitchen packet code to scale code; an unknown code is taken as kg.
     */
    public static int foodietBleToFoodietProtocol(int unit) {
        // For example, 2 gives SCALE_UNIT_LB, while 0 or 6 falls back to SCALE_UNIT_KG.
        return unit >= 1 && unit <= SCALE_UNITS.length ? SCALE_UNITS[unit - 1] : UnitConverter.SCALE_UNIT_KG;
    }

    /**
     * Scale code to kitchen packet code; an unknown code is taken as kg.
     */
    public static int foodietToBleProtocol(int unit) {
        // Searches the five codes in order; SCALE_UNIT_ST, for example, is found at index 4 and
        // gives 5.
        for (int i = 0; i < SCALE_UNITS.length; i++) {
            if (SCALE_UNITS[i] == unit) {
                return i + 1;
            }
        }
        return 1;
    }
}
